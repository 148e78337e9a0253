// Stand-in for the Downjoy SMS billing SDK's payment form (com.downjoy.j2me.smspack.views.a),
// which cannot be had. It takes no payment: it always answers unpaid and leads back to the order form.
package com.downjoy.j2me.smspack.views;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.PaymentCallback;

public class a extends Form implements CommandListener {
    private final MIDlet midlet;
    private final Displayable back;

    public a(MIDlet midlet, Displayable back, String appId, String channelId, String payCode, String payExtra,
            int payType, String title, String text, String phone) {
        super(title);
        this.midlet = midlet;
        this.back = back;
        append(text);
        append("支付不可用");
        addCommand(new Command("返回", Command.BACK, 1));
        setCommandListener(this);
    }

    public void a(PaymentCallback callback) {
        callback.onPaymentResult(false);
    }

    public void commandAction(Command command, Displayable displayable) {
        Display.getDisplay(midlet).setCurrent(back);
    }
}
