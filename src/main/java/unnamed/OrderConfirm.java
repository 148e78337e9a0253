/*
 * Shows a confirmation form with an exit command and an enter command. Exit returns the display to
 * XMidlet.mainScreen. Enter builds the imported view class a from this form and the fields below,
 * hands it a new PaymentCallback and makes it current.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class OrderConfirm
  implements CommandListener
{
  public Form orderForm = new Form("订购");

  /**
   * Type 7 is Command.EXIT and type 4 below is Command.OK, both at priority 1.
   */
  public Command exitCommand = new Command("退出", 7, 1);

  public Command enterCommand = new Command("进入", 4, 1);

  public String appId = "APP_ID_PLACEHOLDER";

  public String channelId = "CHANNEL_ID_PLACEHOLDER";

  public String payCode = "00";

  public String payExtra = "000";

  public int payType = 4;
  public String activationTitle = "【正版激活】";

  public String activationText = 
    "请正版激活本游戏，后续将更加精彩";

  public String supportPhone = 
    "010-12345678";

  /**
   * Adding an already attached command has no effect in MIDP, and deleteAll drops earlier items,
   * so repeated calls show a single prompt.
   */
  public final void show() {
    orderForm.addCommand(exitCommand);
    orderForm.addCommand(enterCommand);
    orderForm.setCommandListener(this);
    orderForm.deleteAll();

    StringItem mItem = new StringItem("", "");
    StringBuffer mBuilder = new StringBuffer();
    mBuilder.append("是否进入订购页面？");
    mItem.setText(mBuilder.toString());
    // -1 for both dimensions leaves the item at its natural size.
    mItem.setPreferredSize(-1, -1);
    orderForm.append(mItem);
    Display.getDisplay(XMidlet.midlet).setCurrent(orderForm);
  }

  public final void commandAction(Command aCommand, Displayable aDisplayable)
  {
    if (aCommand == exitCommand) {
      Display.getDisplay(XMidlet.midlet).setCurrent(XMidlet.mainScreen);
    }
    else if (aCommand == enterCommand) {
      com.downjoy.j2me.smspack.views.a mForm = 
        new com.downjoy.j2me.smspack.views.a(
        XMidlet.midlet, orderForm, appId, 
        channelId, payCode, payExtra, payType, 
        activationTitle, activationText, supportPhone);
      mForm.a(new PaymentCallback());
      Display.getDisplay(XMidlet.midlet).setCurrent(mForm);
      return;
    }
  }
}
