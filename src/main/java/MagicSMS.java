/*
 * Runs a phone app that stores per-service login lists, lets the user pick an account, compose a
 * message against a per-service length limit, and pass a URL-encoded request string plus a cookie
 * to FetcherGSMS to send or check an account. Screens are rebuilt on demand, and the String field
 * Now records which one is showing, so commandAction and itemStateChanged decide what Back, Save
 * or a list selection means by reading Now. Settings, signature, recent numbers and account lists
 * are kept as strings in separate Preferences stores. Account lists are '/'-joined strings that
 * the svN methods split into parallel name and password arrays. The service code, "1" to "8",
 * picks both the store and the character limit held in max.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

/**
 * Registers itself as command listener and item listener on every screen it builds, so all user
 * input arrives through commandAction and itemStateChanged and is routed by the Now state.
 */
public class MagicSMS extends MIDlet implements CommandListener, ItemStateListener, Runnable {

    String ver = "20101001";

    String server, data, str;
    /**
     * magicSMSacc and magicSMSpass hold the account in use and go into every request; recp is the
     * last recipient sent to; ntv is "1" for English labels and anything else for Vietnamese;
     * lastime is shown on the compose screen.
     */
    String magicSMSacc, magicSMSpass, laststatus,
            lastime, recp, ntv, defaultserver = "http://server4.example/nocaptcha/";
    /**
     * p1 to p10 hold recently used numbers, p1 newest, kept in order by savep; the constructor
     * default "0" is one character long, so inputp never lists it.
     */
    String isbb, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10;
    /**
     * cookie is appended to every request and starts as the stored lastcookie; useacc resets it to
     * "". data keeps the last send query so a captcha reply can resend it with the code added.
     */
    String cookie = null, lastcookie, scaptcha, dur, sig, sign;
    /**
     * service is the code "1" to "8" for the active account list; Now names the current screen,
     * with values such as "Main", "sms", "p", "sv1" to "sv8", "add", "edit", "vc", "csv",
     * "option", "captcha" and "er".
     */
    String service, Now;
    public String lastacc, lastpass, lastservice;
    public String rm, ms, c_s;
    StringItem remain;
    // Per-service account names and passwords, split from '/'-separated stored strings
    String vtAccs[] = new String[100];
    String vtPass[] = new String[100];
    String vnAccs[] = new String[100];
    String vnPass[] = new String[100];
    String mbAccs[] = new String[100];
    String mbPass[] = new String[100];
    String dlAccs[] = new String[100];
    String dlPass[] = new String[100];
    String lfAccs[] = new String[100];
    String lfPass[] = new String[100];
    String alAccs[] = new String[100];
    String alPass[] = new String[100];
    String svnAccs[] = new String[100];
    String svnPass[] = new String[100];
    String gqAccs[] = new String[100];
    String gqPass[] = new String[100];
    StringItem wrm;
    /**
     * money is "0" for the free message type and "1" for the paid one; inputsms reads it, so every
     * path sets it before building the compose form.
     */
    String money, wc, dmp, tmp;
    /**
     * max is the current message limit, used both as the TextField size and in the counter label.
     * vibrate overwrites its argument, so dr has no effect on the duration.
     */
    int dr, max;
    /**
     * Menu visibility flags, one per service in menu order; "1" shows the entry and is the
     * default.
     */
    String v1, v2, v3, v4, v5, v6, v7, v8;
    List gqlist, vtlist, vnlist, mblist, dllist, allist, lflist, svnlist;
    /**
     * Stored '/'-joined account and password strings per service: "1" vn/vnp, "2" mb/mbp, "3"
     * dl/dlp, "4" lf/lfp, "5" al/alp, "6" svn/svnp, "7" vt/vtp, "8" gq/gqp. Each name ends with a
     * '/'.
     */
    String vt, vtp, mb, mbp, vn, vnp, lf, lfp, dl, dlp, svn, svnp,
            al, alp, gq, gqp;
    urlencode _urlencode = new urlencode();
    Display display = null;
    List menu = null;
    Form ResultForm = null;
    Form inputForm = null;
    Form connectForm = null;
    Form captchaform = null;
    /**
     * Controls on the option and view screens; itemStateChanged tells which setting changed by
     * comparing the item reference with these fields, so each screen must assign the fields it
     * appends.
     */
    private ChoiceGroup sigt = null, vc1, vc2, vc3, vc4, vc5, vc6, vc7, vc8, dk = null;
    private List usn = null;
    private ChoiceGroup svtd = null, lang = null, vib = null, sc = null, smsType = null;
    Preferences mPreferences = null;
    DecomposeUnicode _converter = new DecomposeUnicode();
    StringSpliter _split = new StringSpliter();
    Preferences settingsPrefs = null;
    Preferences vtPrefs = null;
    Preferences vnPrefs = null;
    Preferences mbPrefs = null;
    Preferences dlPrefs = null;
    Preferences lfPrefs = null;
    Preferences alPrefs = null;
    Preferences svnPrefs = null;
    Preferences gqPrefs = null;
    Preferences viewPrefs = null;
    Preferences lastPrefs = null;
    Image im;
    public StringItem messageLabel;
    public StringItem statusLabel;
    public StringItem ConnectLabel;
    TextField input = null;
    TextField acode = null;
    TextField captcha = null;
    TextField mysv = null;
    /**
     * Recreated by every refresh; commandAction compares commands by reference, so a screen only
     * responds correctly when it was built with the command objects from the latest refresh.
     */
    Command checkCmd, pCmd, BackMenu, backCmd, sendCmd, stopCmd, saveCmd, exitCmd, aboutCmd, clearCmd, optCmd,
            signCmd, insertCmd, editCmd, voption, AddCmd, savesign, delac, svch;

    public MagicSMS() {

        // Each setting group has its own Preferences store, so saving one group writes only that
        // store.
        try {
            mPreferences = new Preferences("preferences");
            settingsPrefs = new Preferences("luu");
            vtPrefs = new Preferences("l1");
            vnPrefs = new Preferences("l2");
            mbPrefs = new Preferences("l3");
            dlPrefs = new Preferences("l4");
            lfPrefs = new Preferences("l5");
            alPrefs = new Preferences("l6");
            svnPrefs = new Preferences("l7");
            gqPrefs = new Preferences("l8");
            viewPrefs = new Preferences("lv");
            lastPrefs = new Preferences("slast");
        } catch (RecordStoreException rse) {
        }
        // Every value below is read once at startup and replaced by a default when the key is
        // absent, so later code can call equals and length on them without null checks.
        c_s = settingsPrefs.get("cs");
        if (c_s == null) {
            c_s = "1";
        }
        wc = settingsPrefs.get("wc");
        if (wc == null) {
            wc = "1";
        }
        dur = settingsPrefs.get("dur");
        if (dur == null) {
            dur = "1";
        }
        sig = settingsPrefs.get("sig");
        if (sig == null) {
            sig = "0";
        }
        ntv = settingsPrefs.get("ntv");
        if (ntv == null) {
            ntv = "1";
        }
        server = settingsPrefs.get("Server");
        if (server == null) {
            server = defaultserver;
        }
        ms = settingsPrefs.get("ms");
        if (ms == null) {
            ms = "";
        }
        lastime = mPreferences.get("lastime");
        if (lastime == null) {
            lastime = "N/A";
        }
        sign = mPreferences.get("sign");
        if (sign == null) {
            sign = "";
        }
        // The default account name here is also the value commandAction checks before sending, so
        // the plain SMS entry cannot send until a real last account has been stored.
        lastacc = lastPrefs.get("lastacc");
        if (lastacc == null) {
            lastacc = "MagicSMS";
        }
        lastpass = lastPrefs.get("lastpass");
        if (lastpass == null) {
            lastpass = "MagicSMS";
        }
        lastservice = lastPrefs.get("lastservice");
        if (lastservice == null) {
            // Default last service "7" makes loadlast set max to 160.
            lastservice = "7";
        }
        rm = mPreferences.get("rm");
        if (rm == null) {
            rm = "N/A";
        }
        v1 = viewPrefs.get("v1");
        if (v1 == null) {
            v1 = "1";
        }
        v2 = viewPrefs.get("v2");
        if (v2 == null) {
            v2 = "1";
        }
        v3 = viewPrefs.get("v3");
        if (v3 == null) {
            v3 = "1";
        }
        v4 = viewPrefs.get("v4");
        if (v4 == null) {
            v4 = "1";
        }
        v5 = viewPrefs.get("v5");
        if (v5 == null) {
            v5 = "1";
        }
        v6 = viewPrefs.get("v6");
        if (v6 == null) {
            v6 = "1";
        }
        v7 = viewPrefs.get("v7");
        if (v7 == null) {
            v7 = "1";
        }
        v8 = viewPrefs.get("v8");
        if (v8 == null) {
            v8 = "1";
        }
        vt = vtPrefs.get("vt");
        if (vt == null) {
            vt = "";
        }
        vtp = vtPrefs.get("vtp");
        if (vtp == null) {
            vtp = "";
        }
        vn = vnPrefs.get("vn");
        if (vn == null) {
            vn = "";
        }
        vnp = vnPrefs.get("vnp");
        if (vnp == null) {
            vnp = "";
        }
        mb = mbPrefs.get("mb");
        if (mb == null) {
            mb = "";
        }
        mbp = mbPrefs.get("mbp");
        if (mbp == null) {
            mbp = "";
        }
        dl = dlPrefs.get("dl");
        if (dl == null) {
            dl = "";
        }
        dlp = dlPrefs.get("dlp");
        if (dlp == null) {
            dlp = "";
        }
        lf = lfPrefs.get("lf");
        if (lf == null) {
            lf = "";
        }
        lfp = lfPrefs.get("lfp");
        if (lfp == null) {
            lfp = "";
        }
        al = alPrefs.get("al");
        if (al == null) {
            al = "";
        }
        alp = alPrefs.get("alp");
        if (alp == null) {
            alp = "";
        }
        svn = svnPrefs.get("svn");
        if (svn == null) {
            svn = "";
        }
        svnp = svnPrefs.get("svnp");
        if (svnp == null) {
            svnp = "";
        }
        gq = gqPrefs.get("gq");
        if (gq == null) {
            gq = "";
        }
        gqp = gqPrefs.get("gqp");
        if (gqp == null) {
            gqp = "";
        }
        isbb = mPreferences.get("isbb");
        if (isbb == null) {
            isbb = "1";
        }
        p1 = mPreferences.get("p1");
        if (p1 == null) {
            p1 = "0";
        }
        p2 = mPreferences.get("p2");
        if (p2 == null) {
            p2 = "0";
        }
        p3 = mPreferences.get("p3");
        if (p3 == null) {
            p3 = "0";
        }
        p4 = mPreferences.get("p4");
        if (p4 == null) {
            p4 = "0";
        }
        p5 = mPreferences.get("p5");
        if (p5 == null) {
            p5 = "0";
        }
        p6 = mPreferences.get("p6");
        if (p6 == null) {
            p6 = "0";
        }
        p7 = mPreferences.get("p7");
        if (p7 == null) {
            p7 = "0";
        }
        p8 = mPreferences.get("p8");
        if (p8 == null) {
            p8 = "0";
        }
        p9 = mPreferences.get("p9");
        if (p9 == null) {
            p9 = "0";
        }
        p10 = mPreferences.get("p10");
        if (p10 == null) {
            p10 = "0";
        }
        lastcookie = mPreferences.get("lastcookie");
        if (lastcookie == null) {
            lastcookie = "";
        }
        // Starts the session with the cookie saved from the last run.
        cookie = lastcookie;

        // Gives the command fields values before any screen is built; mainMenu calls refresh again
        // each time the menu is shown.
        refresh();

    }

    /**
     * The null check means only the first start builds the menu; a resume after pauseApp keeps
     * whatever screen was current.
     */
    public void startApp() throws MIDletStateChangeException {
        if (display == null) {
            display = Display.getDisplay(this);
            mainMenu();
        }
    }

    public void pauseApp() {
    }

    /**
     * Calls notifyDestroyed directly, so the exit command ends the MIDlet at once without saving
     * anything further.
     */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * The duration comes only from the dur setting: "1" gives 500 ms, "2" gives 1000 ms, anything
     * else 0, which asks the device not to vibrate.
     */
    public void vibrate(int dr) {
        if (dur.equals("1")) {
            dr = 500;
        } else if (dur.equals("2")) {
            dr = 1000;
        } else {
            dr = 0;
        }
        display.vibrate(dr);
    }

    /**
     * Rebuilds all commands, the main menu, the progress form and the result form in the language
     * chosen by ntv, so a language change shows up the next time mainMenu runs.
     */
    public void refresh() {
        if (ntv.equals("1")) {
            BackMenu = new Command("Menu", Command.EXIT, 6);
            backCmd = new Command("Back", Command.EXIT, 5);
            sendCmd = new Command("Send", Command.OK, 1);
            stopCmd = new Command("Stop", Command.EXIT, 1);
            saveCmd = new Command("Save", Command.SCREEN, 1);
            aboutCmd = new Command("About", Command.SCREEN, 5);
            exitCmd = new Command("Exit", Command.EXIT, 6);
            checkCmd = new Command("Check Account", Command.SCREEN, 2);
            pCmd = new Command("Used Numbers", Command.SCREEN, 3);
            editCmd = new Command("Edit", Command.SCREEN, 3);
            signCmd = new Command("Signature", Command.SCREEN, 4);
            insertCmd = new Command("Insert signature", Command.SCREEN, 4);
            clearCmd = new Command("Clear Field", Command.OK, 4);
            optCmd = new Command("Option", Command.SCREEN, 3);
            AddCmd = new Command("Add", Command.SCREEN, 2);
            savesign = new Command("Save", Command.OK, 1);
            delac = new Command("Delete", Command.OK, 4);
            voption = new Command("Other Option", Command.SCREEN, 2);
            svch = new Command("Chose server", Command.SCREEN, 7);
        } else {
            BackMenu = new Command("Về Menu", Command.EXIT, 6);
            backCmd = new Command("Trở lại", Command.EXIT, 5);
            sendCmd = new Command("Gửi", Command.OK, 1);
            stopCmd = new Command("Dừng", Command.EXIT, 1);
            saveCmd = new Command("Lưu", Command.SCREEN, 1);
            aboutCmd = new Command("Thông tin", Command.SCREEN, 5);
            exitCmd = new Command("Thoát", Command.EXIT, 6);
            pCmd = new Command("Số dùng gần đây", Command.SCREEN, 3);
            checkCmd = new Command("Kiểm tra tài khoản", Command.SCREEN, 2);
            editCmd = new Command("Sửa", Command.SCREEN, 3);
            signCmd = new Command("Chữ ký", Command.SCREEN, 4);
            insertCmd = new Command("Chèn chữ ký", Command.SCREEN, 4);
            clearCmd = new Command("Xóa nội dung", Command.OK, 4);
            optCmd = new Command("Tùy chọn", Command.SCREEN, 3);
            AddCmd = new Command("Thêm", Command.SCREEN, 2);
            savesign = new Command("Lưu", Command.OK, 1);
            delac = new Command("Xóa", Command.OK, 4);
            voption = new Command("Tùy chọn khác", Command.SCREEN, 2);
            svch = new Command("Chọn server", Command.SCREEN, 7);
        }
        // Entry 0 is always the plain SMS entry; the service entries after it appear only when
        // their flag is "1", so their indexes shift and commandAction matches them by label text
        // instead of by index.
        menu = new List("SMS", Choice.IMPLICIT);
        menu.append("SMS", null);
        if (v1.equals("1")) {
            menu.append("Viettel", null);
        }
        if (v2.equals("1")) {
            menu.append("VinaPhone", null);
        }
        if (v3.equals("1")) {
            menu.append("MobiFone", null);
        }
        if (v4.equals("1")) {
            menu.append("DailyInfo", null);
        }
        if (v5.equals("1")) {
            menu.append("LoveForHT", null);
        }
        if (v6.equals("1")) {
            menu.append("AloFun", null);
        }
        if (v7.equals("1")) {
            menu.append("SMS.VN", null);
        }
        if (v8.equals("1")) {
            menu.append("GenQ", null);
        }
        menu.addCommand(optCmd);
        menu.addCommand(signCmd);
        menu.addCommand(aboutCmd);
        menu.addCommand(exitCmd);
        menu.setCommandListener(this);

        // The progress form shown by getgsms while a request runs; its only command is Stop.
        connectForm = new Form("");
        if (ntv.equals("1")) {
            connectForm.setTitle("Sending your request...");
        } else {
            connectForm.setTitle("\u00d0ang gửi SMS...");
        }
        ConnectLabel = new StringItem(null, "");
        connectForm.append(ConnectLabel);
        connectForm.addCommand(stopCmd);
        connectForm.setCommandListener(this);

        // messageLabel starts with null text and is the place where a result message can be shown
        // on this form.
        ResultForm = new Form("");
        if (ntv.equals("1")) {
            ResultForm.setTitle("Result");
        } else {
            ResultForm.setTitle("Kết quả.");
        }
        messageLabel = new StringItem(null, null);
        ResultForm.append(messageLabel);
        ResultForm.addCommand(backCmd);
        ResultForm.addCommand(exitCmd);
        ResultForm.setCommandListener(this);
        if (ResultForm.isShown()) {
            Now = "rs";
        }
        if (connectForm.isShown()) {
            Now = "rs";
        }
    }

    /**
     * Calls refresh first so language and visibility changes apply, then release drops references
     * to the previous screen's fields before the menu becomes current.
     */
    void mainMenu() {
        refresh();
        release();
        display = Display.getDisplay(this);
        display.setCurrent(menu);
        Now = "Main";

    }

    /**
     * Builds an empty name and password form limited to 20 characters each; commandAction sets Now
     * to "add" afterwards so Save is routed to save().
     */
    public void add() {
        inputForm = new Form("Add Account");
        input = new TextField("User:", "", 20, TextField.URL);
        acode = new TextField("Pass:", "", 20, TextField.PASSWORD);
        inputForm.addCommand(backCmd);
        inputForm.addCommand(saveCmd);
        inputForm.append(input);
        inputForm.append(acode);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }

    /**
     * Handles two groups of screens by Now: on the compose screen it keeps the length counter and
     * limit in step; on any other screen it stores the changed setting at once, without waiting
     * for Save.
     */
    public final void itemStateChanged(Item item) {
        if (Now.equals("sms")) {
            // wr is read before any setMaxSize call, so after switching to a smaller limit the
            // label shows the length before truncation; for example 150 characters switched to
            // service "1" shows "SMS(150/100)".
            int wr = acode.size();
            if (item == acode) {
                acode.setLabel("SMS(" + wr + "/" + max + ")");
            }

            // Choosing the free type restores the service limit; the paid type always allows 160
            // characters and sets money to "1".
            if (item == smsType) {
                if (smsType.isSelected(0)) {
                    if (service.equals("1")) {
                        max = 100;
                    } else if (service.equals("2")) {
                        max = 135;
                    } else if (service.equals("3")) {
                        max = 130;
                    } else if (service.equals("4")) {
                        max = 140;
                    } else if (service.equals("5")) {
                        // The limit shrinks by the account name length, for example account "abc"
                        // on service "5" gives 160 - 3 = 157, and on service "6" gives 125 - 3 =
                        // 122.
                        max = 160 - magicSMSacc.length();
                    } else if (service.equals("6")) {
                        max = 125 - magicSMSacc.length();
                    } else if (service.equals("7")) {
                        max = 160;
                    } else if (service.equals("8")) {
                        max = 160;
                    }
                    money = "0";
                    acode.setLabel("SMS(" + wr + "/" + max + ")");
                    // The MIDP TextField truncates its content when the new maximum is smaller
                    // than the text already typed.
                    acode.setMaxSize(max);
                } else {
                    max = 160;
                    money = "1";
                    acode.setLabel("SMS(" + wr + "/" + max + ")");
                    acode.setMaxSize(max);
                }
            }
        } else {
            // Triggered by either the server choice or the custom-server text; entries 0 to 4 are
            // the preset servers and entry 5 is "Other".
            if (item == svtd || item == mysv) {
                if (svtd.getSelectedIndex() < 5) {
                    settingsPrefs.put("Server", svtd.getString(svtd.getSelectedIndex()));
                    server = svtd.getString(svtd.getSelectedIndex());
                } else if (svtd.isSelected(5)) {
                    server = mysv.getString();
                    ms = server;
                    settingsPrefs.put("ms", ms);
                    settingsPrefs.put("Server", server);
                }

            } else if (item == sc) {
                if (sc.isSelected(0)) {
                    c_s = "1";
                } else {
                    c_s = "0";
                }
                settingsPrefs.put("cs", c_s);
            } else if (item == dk) {
                if (dk.isSelected(0)) {
                    wc = "1";
                } else {
                    wc = "0";
                }
                settingsPrefs.put("wc", wc);
            } else if (item == vib) {
                // Index 0 "Off" stores "0", index 1 stores "1" for 500 ms and index 2 stores "2"
                // for 1000 ms, matching what vibrate reads.
                if (vib.isSelected(0)) {
                    dur = "0";
                } else if (vib.isSelected(1)) {
                    dur = "1";
                } else {
                    dur = "2";
                }
                settingsPrefs.put("dur", dur);
            } else if (item == lang) {
                if (lang.isSelected(0)) {
                    ntv = "1";
                } else {
                    ntv = "0";
                }
                settingsPrefs.put("ntv", ntv);
            } else if (item == sigt) {
                if (sigt.isSelected(0)) {
                    sig = "0";
                } else {
                    sig = "1";
                }
                settingsPrefs.put("sig", sig);
            } else if (item == vc1) {
                if (vc1.isSelected(0)) {
                    v1 = "1";
                } else {
                    v1 = "0";
                }
                viewPrefs.put("v1", v1);
            } else if (item == vc2) {
                if (vc2.isSelected(0)) {
                    v2 = "1";
                } else {
                    v2 = "0";
                }
                viewPrefs.put("v2", v2);
            } else if (item == vc3) {
                if (vc3.isSelected(0)) {
                    v3 = "1";
                } else {
                    v3 = "0";
                }
                viewPrefs.put("v3", v3);
            } else if (item == vc4) {
                if (vc4.isSelected(0)) {
                    v4 = "1";
                } else {
                    v4 = "0";
                }
                viewPrefs.put("v4", v4);
            } else if (item == vc5) {
                if (vc5.isSelected(0)) {
                    v5 = "1";
                } else {
                    v5 = "0";
                }
                viewPrefs.put("v5", v5);
            } else if (item == vc6) {
                if (vc6.isSelected(0)) {
                    v6 = "1";
                } else {
                    v6 = "0";
                }
                viewPrefs.put("v6", v6);
            } else if (item == vc7) {
                if (vc7.isSelected(0)) {
                    v7 = "1";
                } else {
                    v7 = "0";
                }
                viewPrefs.put("v7", v7);
            } else if (item == vc8) {
                if (vc8.isSelected(0)) {
                    v8 = "1";
                } else {
                    v8 = "0";
                }
                viewPrefs.put("v8", v8);
            }
            // Both stores are written after every change in this branch, even when the changed
            // item belongs to only one of them; a write failure is ignored and the in-memory value
            // stays changed.
            try {
                viewPrefs.save();
                settingsPrefs.save();
            } catch (RecordStoreException rse) {
            }
        }
    }

    /**
     * Restores the last used account, password and service for the plain SMS entry and sets max
     * with the same per-service table that itemStateChanged uses for the free type.
     */
    private void loadlast() {
        magicSMSacc = lastacc;
        magicSMSpass = lastpass;
        service = lastservice;
        if (service.equals("1")) {
            max = 100;
        } else if (service.equals("2")) {
            max = 135;
        } else if (service.equals("3")) {
            max = 130;
        } else if (service.equals("4")) {
            max = 140;
        } else if (service.equals("5")) {
            max = 160 - magicSMSacc.length();
        } else if (service.equals("6")) {
            max = 125 - magicSMSacc.length();
        } else if (service.equals("7")) {
            max = 160;
        } else if (service.equals("8")) {
            max = 160;
        }

    }

    /**
     * Appends the typed name and password to the active service's joined strings, persists them,
     * then redisplays that service's list. Nothing happens when either field is empty.
     */
    private void save() {
        if (!(input.size() == 0 || acode.size() == 0)) {
            if (service.equals("1")) {
                // Appending a name plus '/' keeps names and passwords at the same position, for
                // example vn "a/" with "b" becomes "a/b/" while vnp gains the matching password.
                vn = vn + input.getString() + "/";
                vnp = vnp + acode.getString() + "/";
                vnPrefs.put("vn", vn);
                vnPrefs.put("vnp", vnp);
                try {
                    vnPrefs.save();
                } catch (RecordStoreException rse) {
                }
                // The sv method re-splits the updated strings, so the arrays and the list again
                // match what was stored.
                sv1();
            } else if (service.equals("2")) {
                mb = mb + input.getString() + "/";
                mbp = mbp + acode.getString() + "/";
                mbPrefs.put("mb", mb);
                mbPrefs.put("mbp", mbp);
                try {
                    mbPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv2();
            } else if (service.equals("3")) {
                dl = dl + input.getString() + "/";
                dlp = dlp + acode.getString() + "/";
                dlPrefs.put("dl", dl);
                dlPrefs.put("dlp", dlp);
                try {
                    dlPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv3();
            } else if (service.equals("4")) {
                lf = lf + input.getString() + "/";
                lfp = lfp + acode.getString() + "/";
                lfPrefs.put("lf", lf);
                lfPrefs.put("lfp", lfp);
                try {
                    lfPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv4();
            } else if (service.equals("5")) {
                al = al + input.getString() + "/";
                alp = alp + acode.getString() + "/";
                alPrefs.put("al", al);
                alPrefs.put("alp", alp);
                try {
                    alPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv5();
            } else if (service.equals("6")) {
                svn = svn + input.getString() + "/";
                svnp = svnp + acode.getString() + "/";
                svnPrefs.put("svn", svn);
                svnPrefs.put("svnp", svnp);
                try {
                    svnPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv6();
            } else if (service.equals("7")) {
                vt = vt + input.getString() + "/";
                vtp = vtp + acode.getString() + "/";
                vtPrefs.put("vt", vt);
                vtPrefs.put("vtp", vtp);
                try {
                    vtPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv7();
            } else if (service.equals("8")) {
                gq = gq + input.getString() + "/";
                gqp = gqp + acode.getString() + "/";
                gqPrefs.put("gq", gq);
                gqPrefs.put("gqp", gqp);
                try {
                    gqPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv8();
            }
        }
    }

    /**
     * Removes the selected account from the active service by blanking its slot and rebuilding
     * both joined strings from the remaining non-blank names, then persists and redisplays the
     * list.
     */
    private void delacc() {
        dmp = "";
        tmp = "";
        if (service.equals("1")) {
            int k = vnlist.getSelectedIndex();
            // Selecting an empty entry does nothing, so blank slots cannot be "deleted" twice.
            if (vnlist.getString(k).length() != 0) {
                vnAccs[k] = "";
                // Only entries 0 to size()-2 are copied, so the list's last entry is never written
                // back. Example: entries a, b, c and a final empty one; deleting b (k = 1) walks i
                // = 0..2 and builds "a/c/".
                for (int i = 0; i <= vnlist.size() - 2; i++) {
                    // A password is kept or dropped with its name, so the two strings stay aligned
                    // even though only the name slot was blanked.
                    if (vnAccs[i].length() != 0) {
                        dmp = dmp + vnAccs[i] + '/';
                        tmp = tmp + vnPass[i] + '/';
                    }
                }
                vn = dmp;
                vnp = tmp;
                vnPrefs.put("vn", vn);
                vnPrefs.put("vnp", vnp);
                try {
                    vnPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv1();
            }
        } else if (service.equals("2")) {
            int k = mblist.getSelectedIndex();
            if (mblist.getString(k).length() != 0) {
                mbAccs[k] = "";
                for (int i = 0; i <= mblist.size() - 2; i++) {
                    if (mbAccs[i].length() != 0) {
                        dmp = dmp + mbAccs[i] + '/';
                        tmp = tmp + mbPass[i] + '/';
                    }
                }
                mb = dmp;
                mbp = tmp;
                mbPrefs.put("mb", mb);
                mbPrefs.put("mbp", mbp);
                try {
                    mbPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv2();
            }
        } else if (service.equals("3")) {
            int k = dllist.getSelectedIndex();
            if (dllist.getString(k).length() != 0) {
                dlAccs[k] = "";
                for (int i = 0; i <= dllist.size() - 2; i++) {
                    if (dlAccs[i].length() != 0) {
                        dmp = dmp + dlAccs[i] + '/';
                        tmp = tmp + dlPass[i] + '/';
                    }
                }
                dl = dmp;
                dlp = tmp;
                dlPrefs.put("dl", dl);
                dlPrefs.put("dlp", dlp);
                try {
                    dlPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv3();
            }
        } else if (service.equals("4")) {
            int k = lflist.getSelectedIndex();
            if (lflist.getString(k).length() != 0) {
                lfAccs[k] = "";
                for (int i = 0; i <= lflist.size() - 2; i++) {
                    if (lfAccs[i].length() != 0) {
                        dmp = dmp + lfAccs[i] + '/';
                        tmp = tmp + lfPass[i] + '/';
                    }
                }
                lf = dmp;
                lfp = tmp;
                lfPrefs.put("lf", lf);
                lfPrefs.put("lfp", lfp);
                try {
                    lfPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv4();
            }
        } else if (service.equals("5")) {
            int k = allist.getSelectedIndex();
            if (allist.getString(k).length() != 0) {
                alAccs[k] = "";
                for (int i = 0; i <= allist.size() - 2; i++) {
                    if (alAccs[i].length() != 0) {
                        dmp = dmp + alAccs[i] + '/';
                        tmp = tmp + alPass[i] + '/';
                    }
                }
                al = dmp;
                alp = tmp;
                alPrefs.put("al", al);
                alPrefs.put("alp", alp);
                try {
                    alPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv5();
            }
        } else if (service.equals("6")) {
            int k = svnlist.getSelectedIndex();
            if (svnlist.getString(k).length() != 0) {
                svnAccs[k] = "";
                for (int i = 0; i <= svnlist.size() - 2; i++) {
                    if (svnAccs[i].length() != 0) {
                        dmp = dmp + svnAccs[i] + '/';
                        tmp = tmp + svnPass[i] + '/';
                    }
                }
                svn = dmp;
                svnp = tmp;
                svnPrefs.put("svn", svn);
                svnPrefs.put("svnp", svnp);
                try {
                    svnPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv6();
            }
        } else if (service.equals("7")) {
            int k = vtlist.getSelectedIndex();
            if (vtlist.getString(k).length() != 0) {
                vtAccs[k] = "";
                for (int i = 0; i <= vtlist.size() - 2; i++) {
                    if (vtAccs[i].length() != 0) {
                        dmp = dmp + vtAccs[i] + '/';
                        tmp = tmp + vtPass[i] + '/';
                    }
                }
                vt = dmp;
                vtp = tmp;
                vtPrefs.put("vt", vt);
                vtPrefs.put("vtp", vtp);
                try {
                    vtPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv7();
            }
        } else if (service.equals("8")) {
            int k = gqlist.getSelectedIndex();
            if (gqlist.getString(k).length() != 0) {
                gqAccs[k] = "";
                for (int i = 0; i <= gqlist.size() - 2; i++) {
                    if (gqAccs[i].length() != 0) {
                        dmp = dmp + gqAccs[i] + '/';
                        tmp = tmp + gqPass[i] + '/';
                    }
                }
                gq = dmp;
                gqp = tmp;
                gqPrefs.put("gq", gq);
                gqPrefs.put("gqp", gqp);
                try {
                    gqPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv8();
            }
        }
    }

    /**
     * Replaces the selected account's name and password with the typed values and rewrites both
     * joined strings, then persists and redisplays the list. Empty fields leave everything
     * unchanged.
     */
    private void save2() {
        dmp = "";
        tmp = "";
        if (!(input.size() == 0 || acode.size() == 0)) {
            if (service.equals("1")) {
                int k = vnlist.getSelectedIndex();
                vnAccs[k] = input.getString();
                vnPass[k] = acode.getString();
                // Unlike delacc this loop copies blank entries too, and like delacc it stops at
                // size()-2, so an edit at the list's last index is not stored.
                for (int i = 0; i <= vnlist.size() - 2; i++) {
                    dmp = dmp + vnAccs[i] + '/';
                    tmp = tmp + vnPass[i] + '/';
                }
                vn = dmp;
                vnp = tmp;
                vnPrefs.put("vn", vn);
                vnPrefs.put("vnp", vnp);
                try {
                    vnPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv1();
            } else if (service.equals("2")) {
                int k = mblist.getSelectedIndex();
                mbAccs[k] = input.getString();
                mbPass[k] = acode.getString();
                for (int i = 0; i <= mblist.size() - 2; i++) {
                    dmp = dmp + mbAccs[i] + '/';
                    tmp = tmp + mbPass[i] + '/';
                }
                mb = dmp;
                mbp = tmp;
                mbPrefs.put("mb", mb);
                mbPrefs.put("mbp", mbp);
                try {
                    mbPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv2();
            } else if (service.equals("3")) {
                int k = dllist.getSelectedIndex();
                dlAccs[k] = input.getString();
                dlPass[k] = acode.getString();
                for (int i = 0; i <= dllist.size() - 2; i++) {
                    dmp = dmp + dlAccs[i] + '/';
                    tmp = tmp + dlPass[i] + '/';
                }
                dl = dmp;
                dlp = tmp;
                dlPrefs.put("dl", dl);
                dlPrefs.put("dlp", dlp);
                try {
                    dlPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv3();
            } else if (service.equals("4")) {
                int k = lflist.getSelectedIndex();
                lfAccs[k] = input.getString();
                lfPass[k] = acode.getString();
                for (int i = 0; i <= lflist.size() - 2; i++) {
                    dmp = dmp + lfAccs[i] + '/';
                    tmp = tmp + lfPass[i] + '/';
                }
                lf = dmp;
                lfp = tmp;
                lfPrefs.put("lf", lf);
                lfPrefs.put("lfp", lfp);
                try {
                    lfPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv4();
            } else if (service.equals("5")) {
                int k = allist.getSelectedIndex();
                alAccs[k] = input.getString();
                alPass[k] = acode.getString();
                for (int i = 0; i <= allist.size() - 2; i++) {
                    dmp = dmp + alAccs[i] + '/';
                    tmp = tmp + alPass[i] + '/';
                }
                al = dmp;
                alp = tmp;
                alPrefs.put("al", al);
                alPrefs.put("alp", alp);
                try {
                    alPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv5();
            } else if (service.equals("6")) {
                int k = svnlist.getSelectedIndex();
                svnAccs[k] = input.getString();
                svnPass[k] = acode.getString();
                for (int i = 0; i <= svnlist.size() - 2; i++) {
                    dmp = dmp + svnAccs[i] + '/';
                    tmp = tmp + svnPass[i] + '/';
                }
                svn = dmp;
                svnp = tmp;
                svnPrefs.put("svn", svn);
                svnPrefs.put("svnp", svnp);
                try {
                    svnPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv6();
            } else if (service.equals("7")) {
                int k = vtlist.getSelectedIndex();
                vtAccs[k] = input.getString();
                vtPass[k] = acode.getString();
                for (int i = 0; i <= vtlist.size() - 2; i++) {
                    dmp = dmp + vtAccs[i] + '/';
                    tmp = tmp + vtPass[i] + '/';
                }
                vt = dmp;
                vtp = tmp;
                vtPrefs.put("vt", vt);
                vtPrefs.put("vtp", vtp);
                try {
                    vtPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv7();
            } else if (service.equals("8")) {
                int k = gqlist.getSelectedIndex();
                gqAccs[k] = input.getString();
                gqPass[k] = acode.getString();
                for (int i = 0; i <= gqlist.size() - 2; i++) {
                    dmp = dmp + gqAccs[i] + '/';
                    tmp = tmp + gqPass[i] + '/';
                }
                gq = dmp;
                gqp = tmp;
                gqPrefs.put("gq", gq);
                gqPrefs.put("gqp", gqp);
                try {
                    gqPrefs.save();
                } catch (RecordStoreException rse) {
                }
                sv8();
            }
        }
    }

    /**
     * Builds the compose form for the account in magicSMSacc. max must already hold the limit for
     * the current service, because it sizes the message field and its label.
     */
    public void inputsms() {
        remain = new StringItem("Bạn còn:", rm);
        inputForm = new Form("");
        statusLabel = new StringItem("Time:", lastime);
        smsType = new ChoiceGroup("SMS type:", Choice.POPUP);
        smsType.append("Miễn phí", null);
        smsType.append("Trả Tiền", null);
        // money picks the starting SMS type; it is never null here because every path sets it
        // first.
        if (money.equals("0")) {
            smsType.setSelectedIndex(0, true);
        } else {
            smsType.setSelectedIndex(1, true);
        }
        input = new TextField("", "", 20, TextField.PHONENUMBER);
        if (ntv.equals("1")) {
            input.setLabel("Recipient:");
        } else {
            input.setLabel("Người nhận:");
        }
        // With sig "0" the signature is prefilled into the message; with sig "1" it is offered
        // through the insert command instead.
        if (sig.equals("0") && sign.length() != 0) {
            acode = new TextField("SMS(" + max + ")", sign, max, TextField.ANY);
        } else {
            acode = new TextField("SMS(" + max + ")", "", max, TextField.ANY);
        }
        inputForm.setTitle(magicSMSacc);
        inputForm.addCommand(sendCmd);
        inputForm.addCommand(checkCmd);
        inputForm.addCommand(pCmd);
        inputForm.addCommand(clearCmd);
        if (sig.equals("1") && sign.length() != 0) {
            inputForm.addCommand(insertCmd);
        }
        // The server chooser command appears only when the server-menu option is enabled.
        if (c_s.equals("1")) {
            inputForm.addCommand(svch);
        }
        inputForm.addCommand(backCmd);
        inputForm.setCommandListener(this);
        inputForm.append(input);
        inputForm.append(acode);
        inputForm.append(remain);
        inputForm.append(statusLabel);
        inputForm.append(smsType);
        display.setCurrent(inputForm);
        // The item listener is attached only when the counter is enabled, so with the counter off
        // neither the label nor the limit follows a change of SMS type.
        if (wc.equals("1")) {
            inputForm.setItemStateListener(this);
        }
        // "sms" makes Back return to the menu and lets checkCmd and the counter code act.
        Now = "sms";
    }

    /**
     * Lists the stored recent numbers, skipping any of one character or less, which hides the "0"
     * defaults; picking one is handled by the Now "p" branch of commandAction.
     */
    public void inputp() {
        usn = new List("Numbers:", Choice.IMPLICIT);
        if (p1.length() > 1) {
            usn.append(p1, null);
        }
        if (p2.length() > 1) {
            usn.append(p2, null);
        }
        if (p3.length() > 1) {
            usn.append(p3, null);
        }
        if (p4.length() > 1) {
            usn.append(p4, null);
        }
        if (p5.length() > 1) {
            usn.append(p5, null);
        }
        if (p6.length() > 1) {
            usn.append(p6, null);
        }
        if (p7.length() > 1) {
            usn.append(p7, null);
        }
        if (p8.length() > 1) {
            usn.append(p8, null);
        }
        if (p9.length() > 1) {
            usn.append(p9, null);
        }
        if (p10.length() > 1) {
            usn.append(p10, null);
        }
        usn.addCommand(backCmd);
        usn.setCommandListener(this);
        display.setCurrent(usn);
        Now = "p";
    }

    /**
     * Moves number to the front of the ten-entry recent list, shifting older entries down, then
     * writes all ten back to the store.
     */
    public void savep(String number) {
        String[] saved = {p1, p2, p3, p4, p5, p6, p7, p8, p9, p10};
        // When the number is already first nothing shifts; when it is at position j from 1 to 8,
        // only entries 0 to j-1 move down, for example [A,B,C,D] with C becomes [C,A,B,D].
        if (!number.equals(saved[0])) {
            if (number.equals(saved[1])) {
                saved[1] = saved[0];
            } else if (number.equals(saved[2])) {
                saved[2] = saved[1];
                saved[1] = saved[0];
            } else if (number.equals(saved[3])) {
                saved[3] = saved[2];
                saved[2] = saved[1];
                saved[1] = saved[0];
            } else if (number.equals(saved[4])) {
                saved[4] = saved[3];
                saved[3] = saved[2];
                saved[2] = saved[1];
                saved[1] = saved[0];
            } else if (number.equals(saved[5])) {
                saved[5] = saved[4];
                saved[4] = saved[3];
                saved[3] = saved[2];
                saved[2] = saved[1];
                saved[1] = saved[0];
            } else if (number.equals(saved[6])) {
                saved[6] = saved[5];
                saved[5] = saved[4];
                saved[4] = saved[3];
                saved[3] = saved[2];
                saved[2] = saved[1];
                saved[1] = saved[0];
            } else if (number.equals(saved[7])) {
                saved[7] = saved[6];
                saved[6] = saved[5];
                saved[5] = saved[4];
                saved[4] = saved[3];
                saved[3] = saved[2];
                saved[2] = saved[1];
                saved[1] = saved[0];
            } else if (number.equals(saved[8])) {
                saved[8] = saved[7];
                saved[7] = saved[6];
                saved[6] = saved[5];
                saved[5] = saved[4];
                saved[4] = saved[3];
                saved[3] = saved[2];
                saved[2] = saved[1];
                saved[1] = saved[0];
            } else {
                saved[9] = saved[8];
                saved[8] = saved[7];
                saved[7] = saved[6];
                saved[6] = saved[5];
                saved[5] = saved[4];
                saved[4] = saved[3];
                saved[3] = saved[2];
                saved[2] = saved[1];
                saved[1] = saved[0];
            }
        }
        // Set after the shifting, so the old saved[0] has already been copied into saved[1] where
        // needed.
        saved[0] = number;

        // Fields and store keys are updated together so inputp sees the new order without
        // rereading the store.
        mPreferences.put("p10", saved[9]);
        p10 = saved[9];
        mPreferences.put("p9", saved[8]);
        p9 = saved[8];
        mPreferences.put("p8", saved[7]);
        p8 = saved[7];
        mPreferences.put("p7", saved[6]);
        p7 = saved[6];
        mPreferences.put("p6", saved[5]);
        p6 = saved[5];
        mPreferences.put("p5", saved[4]);
        p5 = saved[4];
        mPreferences.put("p4", saved[3]);
        p4 = saved[3];
        mPreferences.put("p3", saved[2]);
        p3 = saved[2];
        mPreferences.put("p2", saved[1]);
        p2 = saved[1];
        mPreferences.put("p1", saved[0]);
        p1 = saved[0];
        try {
            mPreferences.save();
        } catch (RecordStoreException rse) {
        }

    }

    /**
     * release runs first so inputsms always creates new text fields instead of reusing those from
     * the account list screens.
     */
    public void sms() {
        release();
        inputsms();
    }

    /**
     * Takes the account selected on the current list, chosen by Now, and opens the compose screen
     * for it; an empty entry does nothing. The cookie is cleared so a new account does not send
     * the previous account's cookie.
     */
    public void useacc() {
        cookie = "";
        if (Now.equals("sv7")) {
            int i = vtlist.getSelectedIndex();
            if (vtAccs[i].length() != 0) {
                magicSMSacc = vtAccs[i];
                magicSMSpass = vtPass[i];
                cookie = "";
                sms();
            }
        } else if (Now.equals("sv1")) {
            int i = vnlist.getSelectedIndex();
            if (vnAccs[i].length() != 0) {
                magicSMSacc = vnAccs[i];
                magicSMSpass = vnPass[i];
                sms();
            }
        } else if (Now.equals("sv2")) {
            int i = mblist.getSelectedIndex();
            if (mbAccs[i].length() != 0) {
                magicSMSacc = mbAccs[i];
                magicSMSpass = mbPass[i];
                sms();
            }
        } else if (Now.equals("sv3")) {
            int i = dllist.getSelectedIndex();
            if (dlAccs[i].length() != 0) {
                magicSMSacc = dlAccs[i];
                magicSMSpass = dlPass[i];
                sms();
            }
        } else if (Now.equals("sv4")) {
            int i = lflist.getSelectedIndex();
            if (lfAccs[i].length() != 0) {
                magicSMSacc = lfAccs[i];
                magicSMSpass = lfPass[i];
                sms();
            }
        } else if (Now.equals("sv5")) {
            int i = allist.getSelectedIndex();
            if (alAccs[i].length() != 0) {
                magicSMSacc = alAccs[i];
                magicSMSpass = alPass[i];
                // The menu sets no limit for services "5" and "6", so it is computed here from the
                // chosen name length, for example a 10-character name gives 150.
                max = 160 - alAccs[i].length();
                sms();
            }
        } else if (Now.equals("sv6")) {
            int i = svnlist.getSelectedIndex();
            if (svnAccs[i].length() != 0) {
                magicSMSacc = svnAccs[i];
                magicSMSpass = svnPass[i];
                max = 125 - svnAccs[i].length();
                sms();
            }
        } else if (Now.equals("sv8")) {
            int i = gqlist.getSelectedIndex();
            if (gqAccs[i].length() != 0) {
                magicSMSacc = gqAccs[i];
                magicSMSpass = gqPass[i];
                sms();
            }
        }
    }

    /**
     * Removes all message text; commandAction then reinserts the signature when sig is "0".
     */
    public void ct() {
        acode.delete(0, acode.size());
    }

    /**
     * Appends the signature only when the message is shorter than max minus the signature length,
     * for example with max 160 and a 20-character signature the message must be under 140
     * characters.
     */
    public void insertsign() {
        if (acode.size() < (max - sign.length())) {
            acode.insert(sign, acode.size());
        }
    }

    /**
     * Shows the signature editor holding up to 100 characters; savesign stores it and returns to
     * the menu.
     */
    public void editsign() {
        inputForm = new Form("");
        input = new TextField("", sign, 100, TextField.ANY);
        if (ntv.equals("1")) {
            inputForm.setTitle("Edit Signature");
            input.setLabel("Your sign:");
        } else {
            inputForm.setTitle("Sửa chữ ký");
            input.setLabel("Chữ ký:");
        }
        inputForm.addCommand(BackMenu);
        inputForm.addCommand(savesign);
        inputForm.append(input);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }

    /**
     * Loads the selected account of the active service into the form for change; Save then goes to
     * save2, which writes the fields back at the same index.
     */
    public void edit() {
        inputForm = new Form("Edit accounts");
        input = new TextField("User:", "", 200, TextField.URL);
        acode = new TextField("Pass:", "", 200, TextField.PASSWORD);
        if (service.equals("1")) {
            int i = vnlist.getSelectedIndex();
            input.setString(vnAccs[i]);
            acode.setString(vnPass[i]);
        } else if (service.equals("2")) {
            int i = mblist.getSelectedIndex();
            input.setString(mbAccs[i]);
            acode.setString(mbPass[i]);
        } else if (service.equals("3")) {
            int i = dllist.getSelectedIndex();
            input.setString(dlAccs[i]);
            acode.setString(dlPass[i]);
        } else if (service.equals("4")) {
            int i = lflist.getSelectedIndex();
            input.setString(lfAccs[i]);
            acode.setString(lfPass[i]);
        } else if (service.equals("5")) {
            int i = allist.getSelectedIndex();
            input.setString(alAccs[i]);
            acode.setString(alPass[i]);
        } else if (service.equals("6")) {
            int i = svnlist.getSelectedIndex();
            input.setString(svnAccs[i]);
            acode.setString(svnPass[i]);
        } else if (service.equals("7")) {
            int i = vtlist.getSelectedIndex();
            input.setString(vtAccs[i]);
            acode.setString(vtPass[i]);
        } else if (service.equals("8")) {
            int i = gqlist.getSelectedIndex();
            input.setString(gqAccs[i]);
            acode.setString(gqPass[i]);
        }
        inputForm.addCommand(backCmd);
        inputForm.addCommand(saveCmd);
        inputForm.append(input);
        inputForm.append(acode);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }

    /**
     * Rebuilds the arrays from the stored joined strings, so any index in the list matches the
     * same index in both arrays. It also sets money, service and Now, which the Add, Edit, Delete
     * and list selection paths rely on.
     */
    public void sv1() {
        vnAccs = _split.split('/', vn);
        vnPass = _split.split('/', vnp);
        // The list is built straight from the split names, so list indexes and array indexes are
        // the same.
        vnlist = new List("VinaPhone", List.IMPLICIT, vnAccs, null);
        vnlist.addCommand(AddCmd);
        vnlist.addCommand(editCmd);
        vnlist.addCommand(delac);
        vnlist.addCommand(BackMenu);
        vnlist.setCommandListener(this);
        display.setCurrent(vnlist);
        money = "0";
        service = "1";
        Now = "sv1";
    }

    /**
     * Same steps as sv1 for service "2" with mb and mbp.
     */
    public void sv2() {
        mbAccs = _split.split('/', mb);
        mbPass = _split.split('/', mbp);
        mblist = new List("MobiFone", List.IMPLICIT, mbAccs, null);
        mblist.addCommand(AddCmd);
        mblist.addCommand(editCmd);
        mblist.addCommand(delac);
        mblist.addCommand(BackMenu);
        mblist.setCommandListener(this);
        display.setCurrent(mblist);
        money = "0";
        service = "2";
        Now = "sv2";
    }

    /**
     * Same steps as sv1 for service "3" with dl and dlp.
     */
    public void sv3() {
        dlAccs = _split.split('/', dl);
        dlPass = _split.split('/', dlp);
        dllist = new List("DailyInfo", List.IMPLICIT, dlAccs, null);
        dllist.addCommand(AddCmd);
        dllist.addCommand(editCmd);
        dllist.addCommand(delac);
        dllist.addCommand(BackMenu);
        dllist.setCommandListener(this);
        display.setCurrent(dllist);
        money = "0";
        service = "3";
        Now = "sv3";
    }

    /**
     * Same steps as sv1 for service "4" with lf and lfp.
     */
    public void sv4() {
        lfAccs = _split.split('/', lf);
        lfPass = _split.split('/', lfp);
        lflist = new List("LoveForHT", List.IMPLICIT, lfAccs, null);
        lflist.addCommand(AddCmd);
        lflist.addCommand(editCmd);
        lflist.addCommand(delac);
        lflist.addCommand(BackMenu);
        lflist.setCommandListener(this);
        display.setCurrent(lflist);
        money = "0";
        service = "4";
        Now = "sv4";
    }

    /**
     * Same steps as sv1 for service "5" with al and alp; useacc sets max for this service from the
     * chosen name.
     */
    public void sv5() {
        alAccs = _split.split('/', al);
        alPass = _split.split('/', alp);
        allist = new List("AloFun", List.IMPLICIT, alAccs, null);
        allist.addCommand(AddCmd);
        allist.addCommand(editCmd);
        allist.addCommand(delac);
        allist.addCommand(BackMenu);
        allist.setCommandListener(this);
        display.setCurrent(allist);
        money = "0";
        service = "5";
        Now = "sv5";
    }

    /**
     * Same steps as sv1 for service "6" with svn and svnp; useacc sets max for this service from
     * the chosen name.
     */
    public void sv6() {
        svnAccs = _split.split('/', svn);
        svnPass = _split.split('/', svnp);
        svnlist = new List("SMS.VN", List.IMPLICIT, svnAccs, null);
        svnlist.addCommand(AddCmd);
        svnlist.addCommand(editCmd);
        svnlist.addCommand(delac);
        svnlist.addCommand(BackMenu);
        svnlist.setCommandListener(this);
        display.setCurrent(svnlist);
        money = "0";
        service = "6";
        Now = "sv6";
    }

    /**
     * Same steps as sv1 for service "7" with vt and vtp.
     */
    public void sv7() {
        vtAccs = _split.split('/', vt);
        vtPass = _split.split('/', vtp);
        vtlist = new List("Viettel", List.IMPLICIT, vtAccs, null);
        vtlist.addCommand(AddCmd);
        vtlist.addCommand(editCmd);
        vtlist.addCommand(delac);
        vtlist.addCommand(BackMenu);
        vtlist.setCommandListener(this);
        display.setCurrent(vtlist);
        money = "0";
        service = "7";
        Now = "sv7";
    }

    /**
     * Same steps as sv1 for service "8" with gq and gqp.
     */
    public void sv8() {
        gqAccs = _split.split('/', gq);
        gqPass = _split.split('/', gqp);
        gqlist = new List("GenQ", List.IMPLICIT, gqAccs, null);
        gqlist.addCommand(AddCmd);
        gqlist.addCommand(editCmd);
        gqlist.addCommand(delac);
        gqlist.addCommand(BackMenu);
        gqlist.setCommandListener(this);
        display.setCurrent(gqlist);
        money = "0";
        service = "8";
        Now = "sv8";
    }

    /**
     * Vibrates, then shows the image held in im with a 10-character input field; Send with Now
     * "captcha" resends the stored data with this code added.
     */
    public void inputcaptcha() {
        vibrate(dr);
        captchaform = new Form("Captcha");
        captcha = new TextField("", "", 10, TextField.ANY);
        if (ntv.equals("1")) {
            captcha.setLabel("Input Captcha:");
        } else {
            captcha.setLabel("Nhập mã:");
        }
        captchaform.append(captcha);
        captchaform.append(new ImageItem(null, im, ImageItem.LAYOUT_CENTER, null));
        captchaform.addCommand(backCmd);
        captchaform.addCommand(sendCmd);
        captchaform.setCommandListener(this);
        display.setCurrent(captchaform);
        Now = "captcha";
    }

    /**
     * Builds one show/hide choice per service, preselected from v1 to v8; each change is saved at
     * once by itemStateChanged, and Back returns to the option screen.
     */
    public void vc() {
        inputForm = new Form("View Option");
        vc1 = new ChoiceGroup("Viettel", Choice.POPUP);
        vc1.append("Hiện", null);
        vc1.append("Ẩn", null);
        vc2 = new ChoiceGroup("VinaPhone", Choice.POPUP);
        vc2.append("Hiện", null);
        vc2.append("Ẩn", null);
        vc3 = new ChoiceGroup("MobiFone", Choice.POPUP);
        vc3.append("Hiện", null);
        vc3.append("Ẩn", null);
        vc4 = new ChoiceGroup("DailyInfo", Choice.POPUP);
        vc4.append("Hiện", null);
        vc4.append("Ẩn", null);
        vc5 = new ChoiceGroup("LoveForHT", Choice.POPUP);
        vc5.append("Hiện", null);
        vc5.append("Ẩn", null);
        vc6 = new ChoiceGroup("AloFun", Choice.POPUP);
        vc6.append("Hiện", null);
        vc6.append("Ẩn", null);
        vc7 = new ChoiceGroup("SMS.VN", Choice.POPUP);
        vc7.append("Hiện", null);
        vc7.append("Ẩn", null);
        vc8 = new ChoiceGroup("GenQ", Choice.POPUP);
        vc8.append("Hiện", null);
        vc8.append("Ẩn", null);
        if (v1.equals("1")) {
            vc1.setSelectedIndex(0, true);
        } else {
            vc1.setSelectedIndex(1, true);
        }
        if (v2.equals("1")) {
            vc2.setSelectedIndex(0, true);
        } else {
            vc2.setSelectedIndex(1, true);
        }
        if (v3.equals("1")) {
            vc3.setSelectedIndex(0, true);
        } else {
            vc3.setSelectedIndex(1, true);
        }
        if (v4.equals("1")) {
            vc4.setSelectedIndex(0, true);
        } else {
            vc4.setSelectedIndex(1, true);
        }
        if (v5.equals("1")) {
            vc5.setSelectedIndex(0, true);
        } else {
            vc5.setSelectedIndex(1, true);
        }
        if (v6.equals("1")) {
            vc6.setSelectedIndex(0, true);
        } else {
            vc6.setSelectedIndex(1, true);
        }
        if (v7.equals("1")) {
            vc7.setSelectedIndex(0, true);
        } else {
            vc7.setSelectedIndex(1, true);
        }
        if (v8.equals("1")) {
            vc8.setSelectedIndex(0, true);
        } else {
            vc8.setSelectedIndex(1, true);
        }
        inputForm.append(vc1);
        inputForm.append(vc2);
        inputForm.append(vc3);
        inputForm.append(vc4);
        inputForm.append(vc5);
        inputForm.append(vc6);
        inputForm.append(vc7);
        inputForm.append(vc8);
        inputForm.addCommand(backCmd);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
        inputForm.setItemStateListener(this);
        Now = "vc";
    }

    /**
     * A separate server chooser reached from the compose screen; it preselects the preset that
     * equals the current server and falls back to "Other". Choices are stored as they change, and
     * Back returns to the compose form.
     */
    public void svc() {
        Form csv = new Form("Chose server");
        svtd = new ChoiceGroup("Server:", Choice.EXCLUSIVE);
        svtd.append("http://server1.example/", null);
        svtd.append("http://server2.example/sms/", null);
        svtd.append("http://server3.example/", null);
        svtd.append("http://server4.example/nocaptcha/", null);
        svtd.append("http://server5.example/", null);
        svtd.append("Other:", null);
        mysv = new TextField("Other server:", ms, 50, TextField.URL);
        if (server.equals("http://server1.example/")) {
            svtd.setSelectedIndex(0, true);
        } else if (server.equals("http://server2.example/sms/")) {
            svtd.setSelectedIndex(1, true);
        } else if (server.equals("http://server3.example/")) {
            svtd.setSelectedIndex(2, true);
        } else if (server.equals("http://server4.example/nocaptcha/")) {
            svtd.setSelectedIndex(3, true);
        } else if (server.equals("http://server5.example/")) {
            svtd.setSelectedIndex(4, true);
        } else {
            svtd.setSelectedIndex(5, true);
        }
        // Now is "csv", so itemStateChanged uses its settings branch and Back takes the default
        // path to the compose form.
        Now = "csv";
        csv.append(svtd);
        csv.append(mysv);
        csv.addCommand(backCmd);
        csv.setCommandListener(this);
        csv.setItemStateListener(this);
        display.setCurrent(csv);
    }

    /**
     * Builds the settings form with each control preselected from the current values; changes are
     * stored as they happen by itemStateChanged, and Save also stores the custom server text.
     */
    public void option() {
        inputForm = new Form("");
        lang = new ChoiceGroup("", Choice.POPUP);
        vib = new ChoiceGroup("", Choice.POPUP);
        sigt = new ChoiceGroup("", Choice.POPUP);
        dk = new ChoiceGroup("", Choice.POPUP);
        sc = new ChoiceGroup("Server menu", Choice.POPUP);
        if (ntv.equals("1")) {
            String r = "Enable";
            String w = "Disable";
            inputForm.setTitle("Advanced Setting");
            lang.setLabel("Language:");
            lang.append("English", null);
            lang.append("Tiếng việt", null);
            vib.setLabel("Vibrate Option");
            vib.append("Off", null);
            vib.append("500(ms)", null);
            vib.append("1000(ms)", null);
            sigt.setLabel("Signature");
            sigt.append(r + " Sign", null);
            sigt.append("Insert Sign", null);
            dk.setLabel("Words counter");
            dk.append(r, null);
            dk.append(w, null);
            sc.append(r, null);
            sc.append(w, null);
        } else {
            String r = "Bật";
            String w = "Tắt";
            inputForm.setTitle("Tùy chọn");
            lang.setLabel("Ngôn ngữ:");
            lang.append("Tiếng Anh", null);
            lang.append("Tiếng việt", null);
            vib.setLabel("Tùy chọn rung");
            vib.append(w, null);
            vib.append("500(ms)", null);
            vib.append("1000(ms)", null);
            sigt.setLabel("Chữ ký");
            sigt.append(r + "Chữ ký", null);
            sigt.append("Chèn chữ ký", null);
            dk.setLabel("\u0110ếm ký tự");
            dk.append(r, null);
            dk.append(w, null);
            sc.append(r, null);
            sc.append(w, null);
        }
        // The same preset server list and "Other" entry as svc, so both screens share the index
        // rule used in itemStateChanged.
        svtd = new ChoiceGroup("Server:", Choice.EXCLUSIVE);
        svtd.append("http://server1.example/", null);
        svtd.append("http://server2.example/sms/", null);
        svtd.append("http://server3.example/", null);
        svtd.append("http://server4.example/nocaptcha/", null);
        svtd.append("http://server5.example/", null);
        svtd.append("Other:", null);
        mysv = new TextField("Other server:", ms, 50, TextField.URL);
        if (server.equals("http://server1.example/")) {
            svtd.setSelectedIndex(0, true);
        } else if (server.equals("http://server2.example/sms/")) {
            svtd.setSelectedIndex(1, true);
        } else if (server.equals("http://server3.example/")) {
            svtd.setSelectedIndex(2, true);
        } else if (server.equals("http://server4.example/nocaptcha/")) {
            svtd.setSelectedIndex(3, true);
        } else if (server.equals("http://server5.example/")) {
            svtd.setSelectedIndex(4, true);
        } else {
            svtd.setSelectedIndex(5, true);
        }
        // Only ntv "0" selects the second language; any other stored value shows English as
        // selected.
        if (ntv.equals("0")) {
            lang.setSelectedIndex(1, true);
        } else {
            lang.setSelectedIndex(0, true);
        }
        if (dur.equals("0")) {
            vib.setSelectedIndex(0, true);
        } else if (dur.equals("1")) {
            vib.setSelectedIndex(1, true);
        } else {
            vib.setSelectedIndex(2, true);
        }
        if (sig.equals("0")) {
            sigt.setSelectedIndex(0, true);
        } else {
            sigt.setSelectedIndex(1, true);
        }
        if (wc.equals("1")) {
            dk.setSelectedIndex(0, true);
        } else {
            dk.setSelectedIndex(1, true);
        }
        if (c_s.equals("1")) {
            sc.setSelectedIndex(0, true);
        } else {
            sc.setSelectedIndex(1, true);
        }
        inputForm.append(lang);
        inputForm.append(vib);
        // The signature mode choice appears only when a signature exists.
        if (sign.length() != 0) {
            inputForm.append(sigt);
        }
        inputForm.append(dk);
        inputForm.append(sc);
        inputForm.addCommand(saveCmd);
        inputForm.addCommand(voption);
        inputForm.addCommand(BackMenu);
        inputForm.setCommandListener(this);
        inputForm.setItemStateListener(this);
        inputForm.append(svtd);
        inputForm.append(mysv);
        display.setCurrent(inputForm);
        Now = "option";
    }

    /**
     * Shows a fixed text form whose only command returns to the menu.
     */
    public void about() {
        inputForm = new Form("About");
        inputForm.append("Magic SMS 2.0");
        inputForm.append("\n+ VH S60");
        inputForm.append("\n+ contact@mail.example");
        inputForm.append("\n+ contact@mail2.example");
        inputForm.append("\n+ contactuser");
        inputForm.append("\n('_\")");
        inputForm.addCommand(BackMenu);
        inputForm.setCommandListener(this);
        display.setCurrent(inputForm);
    }

    /**
     * Creates the fetcher with the server and query string, shows the progress form, then calls
     * start, so the progress screen is current before the fetcher begins.
     */
    public void getgsms(final String url, final String datacookie) {
        FetcherGSMS nfg = new FetcherGSMS(url, datacookie, this);
        display.setCurrent(connectForm);
        nfg.start();
    }

    /**
     * Commands are matched by reference first; a selection on an implicit List arrives as
     * List.SELECT_COMMAND, matches none of them, and falls through to the Now checks near the end.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCmd) {
            destroyApp(true);
        } else if (command == voption) {
            vc();
        } else if (command == BackMenu) {
            mainMenu();
        } else if (command == aboutCmd) {
            about();
        } else if (command == AddCmd) {
            // Now is set after add so the later Save and Back know they came from the add form.
            add();
            Now = "add";
        } else if (command == editCmd) {
            edit();
            Now = "edit";
        } else if (command == optCmd) {
            option();
        } else if (command == clearCmd) {
            ct();
            if (sig.equals("0") && sign.length() != 0) {
                acode.insert(sign, acode.size());
            }
            itemStateChanged(acode);
        } else if (command == insertCmd) {
            insertsign();
            itemStateChanged(acode);
        } else if (command == signCmd) {
            editsign();
        } else if (command == svch) {
            svc();
        } else if (command == delac) {
            delacc();
        } else if (command == backCmd) {
            if (Now.equals("vc")) {
                option();
            } else if (Now.equals("edit") || Now.equals("add")) {
                if (service.equals("1")) {
                    sv1();
                }
                if (service.equals("2")) {
                    sv2();
                }
                if (service.equals("3")) {
                    sv3();
                }
                if (service.equals("4")) {
                    sv4();
                }
                if (service.equals("5")) {
                    sv5();
                }
                if (service.equals("6")) {
                    sv6();
                }
                if (service.equals("7")) {
                    sv7();
                }
                if (service.equals("8")) {
                    sv8();
                }
            } else if (Now.equals("sms")) {
                mainMenu();
            } else {
                display.setCurrent(inputForm);
                Now = "sms";
            }
        } else if (command == stopCmd) {
            display.setCurrent(inputForm);
            Now = "sms";
        } else if (command == sendCmd) {
            // Sending is ignored while the account is still the constructor's default name.
            if (!magicSMSacc.equals("MagicSMS")) {
                if (Now.equals("captcha")) {
                    scaptcha = captcha.getString();
                    captcha.setString("");
                    // The captcha reply reuses data from the previous send and adds the typed code
                    // and the cookie; a cookie of "null" or "0" sends nothing.
                    if (!cookie.equals(null) && !cookie.equals("null") && !cookie.equals("0")) {
                        getgsms(server, data + "&captcha=" + scaptcha + "&cookies=" + cookie);
                    }
                } else if (input.size() > 0 && acode.size() > 0) {
                    recp = input.getString();
                    // Every user field is URL-encoded and the string starts with '&', so it is
                    // appended directly to the parameters the fetcher sends.
                    data = "&com=send&service=" + _urlencode.encode(service) + "&username=" + _urlencode.encode(magicSMSacc) + "&password=" + _urlencode.encode(magicSMSpass) + "&phone=" + _urlencode.encode(recp) + "&content=" + _urlencode.encode(acode.getString());
                    if (!cookie.equals(null) && !cookie.equals("null") && !cookie.equals("0")) {
                        getgsms(server, data + "&cookies=" + cookie);
                    }
                    // The recipient is stored in the recent list even when the cookie check skips
                    // the request.
                    savep(recp);
                } else {
                    errorMessage("Unknow number Or SMS is null");
                }
            }
        } else if (command == checkCmd) {
            // The account check uses the same credentials and cookie as a send but only from the
            // compose screen.
            if (Now.equals("sms")) {
                data = "&com=check&service=" + _urlencode.encode(service) + "&username=" + _urlencode.encode(magicSMSacc) + "&password=" + _urlencode.encode(magicSMSpass);
                if (!cookie.equals(null) && !cookie.equals("null") && !cookie.equals("0")) {
                    getgsms(server, data + "&cookies=" + cookie);
                }
            }
        } else if (command == saveCmd) {
            if (Now.equals("add")) {
                save();
            } else if (Now.equals("edit")) {
                save2();
            } else if (Now.equals("option")) {
                // The custom server text is always stored, but becomes the active server only when
                // "Other" is selected.
                ms = mysv.getString();
                settingsPrefs.put("ms", ms);
                // The custom server is used only when "Other:" is selected
                if (svtd.isSelected(5)) {
                    server = ms;
                    settingsPrefs.put("Server", ms);
                }
                try {
                    settingsPrefs.save();
                } catch (RecordStoreException rse) {
                }
                // Returning through mainMenu runs refresh, so a language change made on this
                // screen takes effect at once.
                mainMenu();
            }
        } else if (command == savesign) {
            mPreferences.put("sign", input.getString());
            sign = input.getString();
            try {
                mPreferences.save();
            } catch (RecordStoreException rse) {
            }
            mainMenu();
        } else if (command == pCmd) {
            inputp();
        } else if (Now.equals("p")) {
            input.setString(usn.getString(usn.getSelectedIndex()));
            display.setCurrent(inputForm);
            Now = "sms";
        } else if (Now.equals("sv7") || Now.equals("sv1") || Now.equals("sv2") || Now.equals("sv3") || Now.equals("sv4") || Now.equals("sv5") || Now.equals("sv6") || Now.equals("sv8")) {
            money = "0";
            useacc();
        } else if (Now.equals("Main")) {
            int i = menu.getSelectedIndex();
            if (menu.getSelectedIndex() == 0) {
                loadlast();
                money = "0";
                inputsms();
            }
            if (menu.getString(i).equals("Viettel")) {
                // The limit is set before the list is shown, so a later compose screen for this
                // service starts with the right value.
                max = 160;
                sv7();
            }
            if (menu.getString(i).equals("VinaPhone")) {
                max = 100;
                sv1();
            }
            if (menu.getString(i).equals("MobiFone")) {
                max = 135;
                sv2();
            }
            if (menu.getString(i).equals("DailyInfo")) {
                max = 130;
                sv3();
            }
            if (menu.getString(i).equals("LoveForHT")) {
                max = 140;
                sv4();
            }
            // No limit is set here for these two services; useacc computes it from the chosen
            // account name.
            if (menu.getString(i).equals("AloFun")) {
                sv5();
            }
            if (menu.getString(i).equals("SMS.VN")) {
                sv6();
            }
            if (menu.getString(i).equals("GenQ")) {
                max = 160;
                sv8();
            }
            // Reset after every menu selection so the next compose screen starts on the free type.
            money = "0";
        }
    }

    public void run() {
    }

    /**
     * Shows the message on its own form with a Back command; Now "er" sends that Back to the
     * compose form kept in inputForm.
     */
    public void errorMessage(String message) {
        Form alert_form = new Form("Error");
        alert_form.append(new StringItem("", message));
        alert_form.addCommand(backCmd);
        alert_form.setCommandListener(this);
        vibrate(dr);
        display.setCurrent(alert_form);
        Now = "er";
    }

    /**
     * Drops references to the previous screen's fields so the next screen builds its own; code
     * that reads acode, input or smsType must run only after a screen has created them again.
     */
    void release() {
        inputForm = null;
        usn = null;
        svtd = null;
        input = null;
        acode = null;
        captcha = null;
        smsType = null;

    }
}
