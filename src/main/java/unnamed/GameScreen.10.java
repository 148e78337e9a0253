package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Config implements Runnable {
    static final String[] tabNames = new String[]{"状态", "物品", "技能", "任务", "系统"};
    static ItemList mainMenu;
    static ItemList mapSheet;
    static ItemList helpMenu;
    static ItemList itemDeleteMenu;
    static ItemList dialogMenu;
    static ItemList currentMenu;
    static ListPanel aboutPanel;
    static ListPanel helpPanel;
    ListPanel confirmPopup;
    ScrollText battleManager;
    static Image digitImage;
    static Image fontSmall;
    Image[] brImages;
    Image[] iconImages;
    static Vector actors;
    static Vector loadQueue;
    static Vector effectQueue;
    static final byte MAX_CHANNEL;
    static byte screenState;
    static byte prevScene;
    static Actor[] heroes;
    static ItemData2[] equipSlots;
    static String levelName;
    static int noticeTimer;
    static String lastStory;
    static boolean isBusy;
    boolean isPaused;
    static boolean inputLocked;
    static boolean flashActive;
    static int flashCounter;
    static int flashColor;
    static byte flashInterval;
    static int dragState;
    static int commandIndex;
    static int cameraX;
    static int cameraY;
    int currentIndex;
    int cursorIndex;
    boolean cursorVisible;
    static boolean autoBattle;
    int commandBacklog;
    static int conditionCounter;
    static int conditionLastCounter;
    String pendingText;
    boolean canSleep;

    // Executes one script command; its first three characters select the opcode.
    private void runCommand(String command, Actor targetActor) {
        if (command == null || command.length() == 0) return;

        int opcode = this.parseCode(command.substring(0, 3));
        switch (opcode) {
            case 0:
                if (targetActor == null) {
                    findActorById(this.parseIntValue(command, 1, targetActor)).setDirection(Actor.opposite(this.parseIntValue(command, 2, targetActor)));
                } else {
                    int actionTimer = this.parseIntValue(command, 1, targetActor);
                    if (actionTimer == 9898998 ? targetActor.facing == 2 : actionTimer <= 0) {
                        targetActor.setDirection(3);
                    } else {
                        targetActor.setDirection(2);
                    }
                }
                break;
            case 1:
                if (this.countCommas(command) <= 1) {
                    this.queueDialog(this.getToken(command, 1));
                } else {
                    String dialogKey;
                    int dialogType;
                    if ((dialogType = this.parseCode(dialogKey = this.getToken(command, 1))) == 9898998) {
                        this.pendingText = dialogKey;
                        dialogType = 0;
                    }
                    this.queueDialogWithIcon(dialogType, this.getToken(command, 2), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor));
                }
                break;
            case 2:
                this.loadLevel(this.getToken(command, 1), this.getToken(command, 2));
                break;
            case 3:
                int param_1 = this.parseIntValue(command, 1, targetActor);
                int param_2 = this.parseIntValue(command, 2, targetActor);
                int param_3 = this.parseIntValue(command, 3, targetActor);
                int param_4 = this.parseIntValue(command, 4, targetActor);
                this.parseIntValue(command, 5, targetActor);
                this.parseIntValue(command, 6, targetActor);
                this.parseIntValue(command, 7, targetActor);
                this.addActorCopy(param_1, param_2, param_3, param_4, targetActor);
                break;
            case 4:
                if (targetActor != null) {
                    String conditionToken;
                    if (!this.evalCondition(conditionToken = this.getToken(command, 1), targetActor)) {
                        if (targetActor.actionTimer < targetActor.scriptLines.length - 1) {
                            targetActor.actionTimer = targetActor.actionTimer + 1;
                        }

                        for (int scanIndex = targetActor.actionTimer; scanIndex < targetActor.scriptLines.length; ++scanIndex) {
                            String scanLine = targetActor.scriptLines[targetActor.actionTimer];
                            int scanCode = this.parseCode(scanLine.substring(0, 3));
                            if (this.parseCode(scanLine.substring(0, 3)) == 4) {
                                ++targetActor.rageTimer;
                            }

                            if (scanCode == 5) {
                                if (targetActor.rageTimer > 0) {
                                    --targetActor.rageTimer;
                                }

                                if (targetActor.rageTimer == targetActor.counterTimer) {
                                    break;
                                }

                                ++targetActor.actionTimer;
                            } else {
                                ++targetActor.actionTimer;
                            }
                        }
                    }
                } else if (!this.checkCondition(this.getToken(command, 1))) {
                    if (commandIndex < loadQueue.size() - 1) {
                        commandIndex = commandIndex + 1;
                    }

                    for (int scanIndex = commandIndex; scanIndex < loadQueue.size(); ++scanIndex) {
                        String scanLine = (String) loadQueue.elementAt(scanIndex);
                        int scanCode = this.parseCode(scanLine.substring(0, 3));
                        if (this.parseCode(scanLine.substring(0, 3)) == 4) {
                            ++conditionCounter;
                        }

                        if (scanCode == 5) {
                            if (conditionCounter > 0) {
                                --conditionCounter;
                            }

                            if (conditionCounter == conditionLastCounter) {
                                break;
                            }

                            commandIndex = commandIndex + 1;
                        } else {
                            commandIndex = commandIndex + 1;
                        }
                    }
                }
                break;
            case 5:
                break;
            case 6:
                int paramIndex = this.parseIntValue(command, 3, targetActor);
                int valueParam = this.parseIntValue(command, 2, targetActor);
                switch (paramIndex) {
                    case 1:
                        valueParam = this.getVariable(this.getToken(command, 1)) + valueParam;
                        break;
                    case 2:
                        valueParam = this.getVariable(this.getToken(command, 1)) - valueParam;
                        break;
                    case 3:
                        valueParam = this.getVariable(this.getToken(command, 2));
                        break;
                    case 4:
                        valueParam = this.getVariable(this.getToken(command, 1)) + this.getVariable(this.getToken(command, 2));
                }

                this.setVariableValue(this.getToken(command, 1), valueParam);
                break;
            case 7:
                this.setVariable(this.getToken(command, 1), this.parseIntValue(command, 2, targetActor));
                break;
            case 8:
                this.setPendingEvent(this.parseIntValue(command, 1, targetActor));
                break;
            case 9:
                this.enterLevel(this.getToken(command, 1));
                break;
            case 10:
                this.resetPlayer();
                break;
            case 11:
                this.loadScript(this.getToken(command, 1));
                break;
            case 12:
                Actor resolvedActor = findActorById(this.parseIntValue(command, 1, targetActor));
                int moveDir = this.parseIntValue(command, 2, targetActor);
                int moveSpeed = this.parseIntValue(command, 3, targetActor);
                this.moveMonster(resolvedActor, moveDir, moveSpeed);
                if (resolvedActor.shieldPowerA != 0 || resolvedActor.shieldPowerB != 0) {
                    resolvedActor.isBuffed = true;
                    resolvedActor.shieldMode = (byte) this.parseIntValue(command, 4, null);
                    if (this.parseBoolean(command, 5)) {
                        dragState = 1;
                        return;
                    }
                }
                break;
            case 13:
                this.moveToTile(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor));
                break;
            case 14:
                this.loadItemMenu(this.getToken(command, 1));
                break;
            case 15:
                this.addDialogue(this.getToken(command, 1), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor));
                break;
            case 16:
                this.addDialogueLine(this.getToken(command, 1), this.parseIntValue(command, 2, targetActor));
                break;
            case 17:
                this.addItems(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                break;
            case 18:
                this.setActorVisible(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                break;
            case 19:
                this.commandBacklog = this.parseIntValue(command, 1, targetActor);
                break;
            case 20:
                break;
            case 21:
                this.loadFlag(this.getToken(command, 1));
                break;
            case 22:
                this.removeActorsById(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                break;
            case 23:
                commandIndex = 0;
                loadQueue.removeAllElements();
                if (targetActor != null) {
                    targetActor.endAction();
                }
                break;
            default:
                break;
            case 25:
                this.parseIntValue(command, 1, targetActor);
                this.resetAllScreens();
                break;
            case 26:
                this.setPoints(this.parseIntValue(command, 1, targetActor));
                break;
            case 27:
                this.startScroll(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor));
                break;
            case 28:
                this.setTargets(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor));
                break;
            case 29:
                break;
            case 30:
                this.startShake(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                break;
            case 31:
                this.saveGame();
                break;
            case 32:
                this.setWeatherMode(this.parseBoolean(command, 1), this.parseIntValue(command, 2, targetActor));
                break;
            case 33:
                break;
            case 34:
                break;
            case 35:
                this.setOverlayColor(this.parseIntValue(command, 1, targetActor));
                break;
            case 36:
                this.restoreActorPosition();
                break;
            case 37:
                this.moveActorById(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor), this.parseIntValue(command, 5, targetActor));
                break;
            case 38:
                if (targetActor != null) {
                    targetActor.frame = 0;
                    int resolvedId;
                    if ((resolvedId = this.parseIntValue(command, 1, targetActor)) > 20) {
                        targetActor.frame = resolvedId;
                    } else {
                        int frameCount = targetActor.sequences[resolvedId].frames.length;

                        for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
                            ShortRect boxData;
                            if ((boxData = targetActor.getFrameBox(targetActor.sequences[resolvedId].frames[frameIndex])) != null && boxData.right > targetActor.frame) {
                                targetActor.frame = boxData.right;
                            }
                        }
                    }
                }
                break;
            case 39:
                if (targetActor != null) {
                    targetActor.animDelay = (byte) this.parseIntValue(command, 1, targetActor);
                    if (targetActor.animDelay == 100) {
                        targetActor.imageB = null;
                        targetActor.imageB = loadImage("/db.png");
                    }
                }
                break;
            case 40:
                this.applyToEntities(this.parseIntValue(command, 1, targetActor), this.getToken(command, 2), this.parseIntValue(command, 1, targetActor));
                break;
            case 41:
                if (targetActor != null) {
                    turnActorToward(targetActor, heroes[0].spanX);
                    targetActor.isSpinning = true;
                    targetActor.pushStep = 0;
                    targetActor.rangeMin = (byte) this.parseIntValue(command, 1, null);
                    targetActor.rangeMax = (byte) this.parseIntValue(command, 2, null);
                    targetActor.pushForce = this.parseIntValue(command, 3, null);
                    targetActor.pushLimit = (byte) this.parseIntValue(command, 4, null);
                    targetActor.drainRate = (byte) this.parseIntValue(command, 5, null);
                }
                break;
            case 42:
                isBusy = this.parseBoolean(command, 1);
                break;
            case 43:
                this.applyExp(null, 0);
                break;
            case 44:
                QuestManager.accept(this.parseIntValue(command, 1, targetActor));
                break;
            case 45:
                QuestManager.complete(this.parseIntValue(command, 1, targetActor));
                break;
            case 46:
                QuestManager.setStatus(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                break;
            case 47:
                if (screenState != 22) {
                    this.cursorIndex = this.currentIndex;
                    String[] entryArray;
                    if ((entryArray = this.findEntryByIndex(this.cursorIndex)) != null && isBossRoleKey(entryArray[1])) {
                        this.loadScript("/word.ms");
                        return;
                    }

                    prevScene = screenState;
                    screenState = 22;
                    this.cursorIndex = this.currentIndex;
                    autoBattle = false;
                    this.cursorVisible = true;
                    this.markPassRoles();
                    this.clearRoleSuffix();
                }
                break;
            case 48:
                if (targetActor != null) {
                    targetActor.canMoveFlag = this.parseBoolean(command, 1);
                }
                break;
            case 49:
                this.spendPoints(this.parseIntValue(command, 1, targetActor));
                break;
            case 50:
                if (targetActor != null) {
                    int modeType = this.parseIntValue(command, 2, targetActor);
                    int deltaParam = this.parseIntValue(command, 1, targetActor);
                    if (modeType == 0) {
                        targetActor.offsetX = deltaParam;
                    } else if (modeType == 1) {
                        targetActor.offsetX += deltaParam;
                    } else if (modeType == 2) {
                        targetActor.offsetX -= deltaParam;
                    } else if (modeType == 3) {
                        targetActor.offsetX += deltaParam;
                        targetActor.offsetX += absoluteValue(cameraX);
                    } else if (modeType == 4) {
                        targetActor.offsetX += deltaParam;
                        targetActor.offsetX += cameraX;
                    } else if (modeType == 5) {
                        if (targetActor.mirror == 0) {
                            targetActor.offsetX += deltaParam;
                        } else {
                            targetActor.offsetX -= deltaParam;
                        }
                    }
                }
                break;
            case 51:
                if (targetActor != null) {
                    int modeType = this.parseIntValue(command, 2, targetActor);
                    int value = this.parseIntValue(command, 1, targetActor);
                    if (modeType == 0) {
                        targetActor.spinTimer = value;
                    } else if (modeType == 1) {
                        targetActor.spinTimer += value;
                    } else if (modeType == 2) {
                        targetActor.spinTimer -= value;
                    } else if (modeType == 3) {
                        targetActor.spinTimer += value;
                        targetActor.spinTimer += absoluteValue(cameraY);
                    } else if (modeType == 4) {
                        targetActor.spinTimer += value;
                        targetActor.spinTimer += cameraY;
                    } else if (modeType == 5) {
                        if (targetActor.facing == 0) {
                            targetActor.spinTimer += value;
                        } else {
                            targetActor.spinTimer -= value;
                        }
                    }
                }
                break;
            case 52:
                int param_2x = this.parseIntValue(command, 2, targetActor);
                if (targetActor != null) {
                    targetActor.canAttackFlag = this.parseBoolean(command, 1);
                } else {
                    Actor actorOrNull;
                    if ((actorOrNull = this.findActorById2(param_2x)) != null) {
                        actorOrNull.canAttackFlag = this.parseBoolean(command, 1);
                    }
                }
                break;
            case 53:
                if (targetActor != null && targetActor.rival != null) {
                    int offsetX = this.parseIntValue(command, 1, targetActor);
                    int offsetY = this.parseIntValue(command, 2, targetActor);
                    int offsetZ = this.parseIntValue(command, 3, targetActor);
                    int modeFlag = this.parseIntValue(command, 4, targetActor);
                    int holdDistance = 0;
                    if (targetActor.rival.type == 0) {
                        if (targetActor.mirror == 0) {
                            holdDistance = targetActor.spanX + offsetX;
                            if (targetActor.rival.spanX > holdDistance) {
                                targetActor.rival.spanX = holdDistance;
                            }
                        } else {
                            holdDistance = targetActor.spanX - offsetX;
                            if (targetActor.rival.spanX < holdDistance) {
                                targetActor.rival.spanX = holdDistance;
                            }
                        }

                        targetActor.rival.spanY = targetActor.spanY + offsetY;
                        targetActor.rival.offsetYPos = targetActor.offsetYPos + offsetZ;
                        this.moveToTile(targetActor.rival.spanX, targetActor.rival.spanY, 1);
                    }

                    if (modeFlag == 1) {
                        targetActor.rival.spanX = 0;
                        targetActor.offsetX2 = offsetX;
                        if (targetActor.mirror != 0) {
                            targetActor.offsetX2 = -offsetX;
                        }
                        targetActor.rival.spanY = 0;
                        targetActor.offsetY2 = offsetY;
                        targetActor.rival.offsetYPos = 0;
                        targetActor.offsetBob = offsetZ;
                        targetActor.isLinked = true;
                    }
                }
                break;
            case 54:
                this.ensureRecord(this.getToken(command, 1));
                break;
            case 55:
                this.startDelay(this.parseIntValue(command, 1, targetActor));
                break;
            case 56:
                if (targetActor != null && targetActor.rival != null) {
                    String direction;
                    if ((direction = this.getToken(command, 1)).equals("right")) {
                        targetActor.rival.setDirection(3);
                    } else if (direction.equals("left")) {
                        targetActor.rival.setDirection(2);
                    } else {
                        targetActor.rival.facing = Actor.opposite(targetActor.rival.facing);
                        targetActor.rival.guardSide = Actor.opposite(targetActor.rival.guardSide);
                    }
                }
                break;
            case 57:
                this.addNpc(this.getToken(command, 1), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor), this.getToken(command, 5), this.getToken(command, 6), this.parseIntValue(command, 7, targetActor));
                break;
            case 58:
                this.setDarkMode(this.parseBoolean(command, 1));
                break;
            case 59:
                this.checkBox(this.parseIntValue(command, 1, targetActor));
                break;
            case 60:
                if (targetActor != null) {
                    targetActor.action = (byte) this.parseIntValue(command, 1, targetActor);
                }

                if (targetActor.action == 4) {
                    if (targetActor.offsetYPos == 0) {
                        targetActor.offsetYPos = -10;
                    }

                    targetActor.pushForce = 15;
                    targetActor.pushStep = 0;
                    targetActor.restCount = 0;
                    targetActor.pushLimit = 4;
                    targetActor.restLimit = 4;
                }
                break;
            case 61:
                this.initWorldMap();
                break;
            case 62:
                this.loadMap(this.getToken(command, 1), this.getToken(command, 2));
                break;
            case 63:
                this.addActor(this.parseIntValue(command, 1, null), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor), this.parseBoolean(command, 5));
                break;
            case 64:
                this.loadRandomEvent(this.getToken(command, 1));
                break;
            case 65:
                if (targetActor != null) {
                    targetActor.shieldMax = this.parseIntValue(command, 1, targetActor);
                }
                break;
            case 66:
                if (targetActor == null) {
                    Actor actorObj;
                    (actorObj = findActorById(this.parseIntValue(command, 1, null))).moveRange = (byte) this.parseIntValue(command, 2, null);
                }
                break;
            case 67:
                this.applyStepAction(this.parseIntValue(command, 1, targetActor));
                break;
            case 68:
                this.canSleep = this.parseBoolean(command, 5);
                this.startTextScroll(this.getToken(command, 1), this.parseIntValue(command, 2, null), this.parseIntValue(command, 3, null), this.parseIntValue(command, 4, null));
                break;
            case 69:
                this.advanceStoryCount();
                break;
            case 70:
                this.startMonsterSkill(targetActor, this.parseIntValue(command, 1, targetActor));
                break;
            case 71:
                if (targetActor != null) {
                    targetActor.layer = this.parseIntValue(command, 1, null);
                }
                break;
            case 72:
                int x = this.parseIntValue(command, 2, targetActor);
                int y = this.parseIntValue(command, 3, targetActor);
                if (this.parseIntValue(command, 5, targetActor) > 0) {
                    x += absoluteValue(cameraX);
                    y += absoluteValue(cameraY);
                }

                EffectManager.play(this.parseIntValue(command, 1, null), x, y, this.parseIntValue(command, 4, targetActor), targetActor);
                break;
            case 73:
                Actor spriteObj;
                if (targetActor != null) {
                    targetActor.showFlash(this.parseIntValue(command, 1, null), this.parseIntValue(command, 2, null));
                } else {
                    (spriteObj = this.findActorById(this.parseIntValue(command, 3, null))).showFlash(this.parseIntValue(command, 1, null), this.parseIntValue(command, 2, null));
                }
                break;
            case 74:
                if (targetActor.rival != null) {
                    if (targetActor.rival.type == 0) {
                        inputLocked = true;

                        for (int actorIndex = 0; actorIndex < actors.size(); ++actorIndex) {
                            SpriteAnimation spriteObject;
                            Actor currentActor;
                            if ((spriteObject = (SpriteAnimation) actors.elementAt(actorIndex)).flagH == 0 && (currentActor = (Actor) spriteObject).type == 1 && targetActor != currentActor) {
                                currentActor.rival = null;
                            }
                        }
                    }

                    targetActor.rival.isControlled = true;
                    byte actionId = (byte) this.parseIntValue(command, 1, null);
                    targetActor.rival.rivalAction = actionId;
                    targetActor.rival.stanceState = 4;
                    targetActor.rival.action = 2;
                }
                break;
            case 75:
                if (targetActor.rival.type == 0) {
                    inputLocked = false;
                }

                targetActor.rival.isControlled = false;
                targetActor.isLinked = false;
                targetActor.rival = null;
                break;
            case 76:
                targetActor.busyTimer = this.parseIntValue(command, 1, targetActor);
                break;
            case 77:
                targetActor.hitFlag = targetActor.actionTimer;
                targetActor.hitCounter = this.parseIntValue(command, 1, targetActor);
                break;
            case 78:
                if (targetActor.hitCounter > 0) {
                    --targetActor.hitCounter;
                    targetActor.actionTimer = targetActor.hitFlag;
                }
                break;
            case 79:
                Actor target;
                if (targetActor != null) {
                    targetActor.offsetYPos = this.parseIntValue(command, 1, targetActor);
                } else {
                    (target = findActorById(this.parseIntValue(command, 2, targetActor))).offsetYPos = this.parseIntValue(command, 1, targetActor);
                }
                break;
            case 80:
                this.showMenu(this.getToken(command, 1), this.getToken(command, 2), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor));
                break;
            case 81:
                break;
            case 82:
                this.showHelpImage(this.parseIntValue(command, 1, targetActor));
                break;
            case 83:
                break;
            case 84:
                this.selectMenuItemFor(this.getToken(command, 1), targetActor);
                break;
            case 85:
                SpriteAnimation spriteAnimation;
                if (targetActor != null) {
                    targetActor.spanX = this.parseIntValue(command, 1, targetActor);
                    targetActor.spanY = this.parseIntValue(command, 2, targetActor);
                } else {
                    (spriteAnimation = findActorById(this.parseIntValue(command, 3, null))).spanX = this.parseIntValue(command, 1, targetActor);
                    spriteAnimation.spanY = this.parseIntValue(command, 2, targetActor);
                }
                break;
            case 86:
                this.openResultScreen();
                break;
            case 87:
                if (targetActor != null) {
                    turnActorToward(targetActor, heroes[0].spanX);
                    targetActor.isCharging = true;
                    targetActor.moveDirX = (byte) this.parseIntValue(command, 1, null);
                    targetActor.knockback = (byte) this.parseIntValue(command, 2, null);
                    targetActor.moveDirY = (byte) this.parseIntValue(command, 3, null);
                    targetActor.guardMode = (byte) this.parseIntValue(command, 4, null);
                } else {
                    (spriteObj = findActorById(this.parseIntValue(command, 5, null))).isCharging = true;
                    spriteObj.moveDirX = (byte) this.parseIntValue(command, 1, null);
                    spriteObj.knockback = (byte) this.parseIntValue(command, 2, null);
                    spriteObj.moveDirY = (byte) this.parseIntValue(command, 3, null);
                    spriteObj.guardMode = (byte) this.parseIntValue(command, 4, null);
                }
                break;
            case 88:
                this.loadMissionScript(this.parseIntValue(command, 1, targetActor));
                break;
            case 89:
                this.loadMissionFile(this.parseIntValue(command, 1, targetActor));
                break;
            case 90:
                String dialogText;
                DialogManager.showDialog(this.appendAfterDelimiter(dialogText = this.getToken(command, 1), '+', "|"), this.getToken(command, 2));
                break;
            case 91:
                flashActive = true;
                flashCounter = this.parseIntValue(command, 1, targetActor);
                flashColor = this.parseIntValue(command, 2, targetActor);
                flashInterval = (byte) this.parseIntValue(command, 3, targetActor);
                if (flashInterval == 0) {
                    flashInterval = 1;
                }
                break;
            case 92:
                this.startFade(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                dragState = 1;
                break;
            case 93:
                this.runScriptStep(this.parseIntValue(command, 1, targetActor));
                break;
            case 94:
                this.initMenu(this.getToken(command, 1));
                break;
            case 95:
                if (targetActor != null) {
                    targetActor.addStatus(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                }
                break;
            case 96:
                if (targetActor != null) {
                    int rangeParam;
                    if ((rangeParam = this.parseIntValue(command, 1, targetActor)) <= 0 || rangeParam > 100) {
                        rangeParam = targetActor.baseMoveRange;
                    }

                    targetActor.moveRange = (byte) rangeParam;
                }
                break;
            case 97:
                break;
            case 98:
                if (targetActor != null) {
                    int value1 = this.parseIntValue(command, 1, targetActor);
                    int value2;
                    if ((value2 = this.parseIntValue(command, 2, targetActor)) == 0) {
                        if (value1 > targetActor.defense) {
                            targetActor.defense = value1;
                        }
                    } else if (value1 > targetActor.range) {
                        targetActor.range = value1;
                    }
                }
                break;
            case 99:
                if (targetActor != null && targetActor != null) {
                    int value1 = this.parseIntValue(command, 1, targetActor);
                    int value2;
                    if ((value2 = this.parseIntValue(command, 2, targetActor)) == 0) {
                        targetActor.attack = value1;
                    } else {
                        targetActor.speed = value1;
                    }
                }
                break;
            case 100:
                if (targetActor != null) {
                    targetActor.setBubble(this.getToken(command, 1), this.parseIntValue(command, 2, targetActor));
                } else {
                    (spriteObj = this.findActorById(this.parseIntValue(command, 3, null))).setBubble(this.getToken(command, 1), this.parseIntValue(command, 2, targetActor));
                }
                break;
            case 101:
                if (targetActor != null) {
                    targetActor.hitCount = this.randomInRange(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                }
                break;
            case 102:
                targetActor.frame = 0;
                this.moveMonster(targetActor, this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                if (targetActor.shieldPowerA != 0 || targetActor.shieldPowerB != 0) {
                    targetActor.isBuffed = true;
                    targetActor.shieldMode = (byte) this.parseIntValue(command, 3, null);
                }
                break;
            case 103:
                if (targetActor != null) {
                    targetActor.recoverTimer = this.parseIntValue(command, 1, targetActor);
                    if (targetActor.recoverTimer == 9898998) {
                        targetActor.isStunned = this.parseBoolean(command, 1);
                    }
                } else {
                    (spriteObj = this.findActorById(this.parseIntValue(command, 1, null))).recoverTimer = this.parseIntValue(command, 2, targetActor);
                    if (spriteObj.recoverTimer == 9898998) {
                        spriteObj.isStunned = this.parseBoolean(command, 2);
                    }
                }
                break;
            case 104:
                targetActor.canGuard = this.parseBoolean(command, 1);
                break;
            case 105:
                this.isPaused = this.parseBoolean(command, 1);
                break;
            case 106:
                this.updateNpcMoves();
                break;
            case 107:
                this.openShop();
                break;
            case 108:
                if (targetActor != null) {
                    targetActor.killCount = this.parseIntValue(command, 1, null);
                }
        }

    }

    // Number of comma-separated fields (0 when there is no comma), or -1 for null.
    private static int countCommas(String str) {
        int count = 0;
        if (str == null) {
            return -1;
        } else {
            for (int index = 0; index < str.length(); ++index) {
                if (str.charAt(index) == ',') {
                    if (count == 0) {
                        count = 2;
                    } else {
                        ++count;
                    }
                }
            }

            return count;
        }
    }
}
