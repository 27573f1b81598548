/*
 * Runs the optional update check before login. Code 33 compares the running version with the
 * latest one fetched, then either asks the user through a confirmation alert or moves on. Codes 34
 * to 36 answer that alert, and code 37 asks about a required update. Paths that go on to login end
 * in proceedToMain, which starts login with the saved user or shows the login form.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

import net.bridalio.mobile.LiveStreamMidlet;

public final class UpdateCheckState extends AppState {
    public static AppState getInstance() {
        if (null == instance)
            instance = new UpdateCheckState();

        return instance;
    }

    public final void setMidlet(LiveStreamMidlet aMidlet) {
        midlet = aMidlet;
    }

    public final void onStop() { }

    public final boolean handleMessage(Outcome message) {
        switch (message.code) {
            case 33:
                if (LiveStreamSettings.isUpdateCheck()) {
                    Version v = new Version(midlet.getAppProperty("MIDlet-Version"));
                    Version lv = Util.fetchLatestVersion("http://vendor.example", v, Util.getPlatform());

                    // Only a strictly older running version triggers the prompt, and an equal or
                    // newer one goes straight on.
                    if (v.compareTo(lv) < 0) {
                        midlet.alert(
                            "Newer version available, upgrade?",
                            midlet.getCamList(),
                            AlertType.CONFIRMATION,
                            Alert.FOREVER,
                            new Command[] {
                                LiveStreamMidlet.CMD_UPDATE,
                                LiveStreamMidlet.CMD_SKIP_UPDATE,
                                LiveStreamMidlet.CMD_DISABLE_CHECK_FOR_UPDATE
                            });
                    } else {
                        proceedToMain();
                    }
                } else {
                    proceedToMain();
                }

                break;

            case 34:
                try {
                    midlet.platformRequest(
                        new StringBuffer().append("http://vendor.example/download?content=mob&platform=")
                        .append(Util.urlEncode(Util.getPlatform())).toString());

                    // Posts code -1, which this state's fallback handles by exiting the MIDlet.
                    midlet.sendControllerMessage(new Outcome(this, -1));
                } catch (Exception e) {
                    midlet.errorAlert("Cannot download an update.", null);
                    proceedToMain();
                }

                break;

            case 35:
                proceedToMain();
                break;

            case 36:
                // Clears the update-check setting, so code 33 skips the fetch afterwards.
                LiveStreamSettings.setUpdateCheck(false);
                proceedToMain();
                break;

            case 37:
                // The required-update alert offers update or cancel and leads to the login form.
                midlet.alert("Newer version required, proceed?", new LoginForm2(midlet, LiveStreamSettings.loadLogin()), AlertType.CONFIRMATION, Alert.FOREVER, new Command[] {
                LiveStreamMidlet.CMD_UPDATE, LiveStreamMidlet.CMD_CANCEL});
                break;

            default:
                return super.handleMessage(message);
        }

        return true;
    }

    private void proceedToMain() {
        LoginRecord lr = LiveStreamSettings.loadLogin();

        // A saved user name starts login in ConnectingState with the stored record. Otherwise the
        // login form opens and the state becomes DisconnectState.
        if (lr.user.length() > 0) {
            midlet.setState(ConnectingState.getInstance());
            midlet.sendControllerMessage(
                new Outcome(
                    this,
                    0,
                    new Pair(lr, new Boolean(true)),
                    LoginStateHandler.getInstance()));
        } else {
            midlet.getDisplay().setCurrent(new LoginForm2(midlet, LiveStreamSettings.loadLogin()));
            midlet.setState(DisconnectState.getInstance());
        }
    }

    public static AppState instance = null;
}
