package unnamed;

import net.bridalio.mobile.LiveStreamMidlet;

/**
 * State signing in with a login record (code 0 with a Pair of the LoginRecord and a Boolean that
 * says whether to remember it).
 */
public final class LoginStateHandler extends MessageHandler {

  public static AppState instance = null;

  /**
   * Static getter of the singleton.
   */
  public static AppState getInstance() {
    if (null == instance) instance = new LoginStateHandler();
    return instance;
  }

  public final boolean handleMessage(Outcome request) {
    switch (request.code) {
      case 0:
        Pair p = (Pair) request.detail;
        if (this.login((LoginRecord) p.first, ((Boolean) p.second).booleanValue())) {
          this.midlet.setState(ConnectedState.getInstance());

          /* forward to now active state */
          this.midlet.sendControllerMessage(new Outcome(request.value, 0, request.detail));
        }
        break;
      case 8:
        break;

      default:
        return super.handleMessage(request);
    }

    return true;
  }

  private boolean login(LoginRecord r, boolean remember) {
    if (null == this.midlet.getServerHandler() || 3 == this.midlet.getServerHandler().state) {
      this.midlet.setState(ConnectingState.getInstance());

      // forward to following transition
      this.midlet.sendControllerMessage(new Outcome(this, 0, new Pair(r, new Boolean(remember)), this));
      return false;
    }

    SplashScreen s = this.midlet.setSplash(LiveStreamMidlet.CMD_CANCEL);
    s.setMessage("signing in...");

    ServiceMessage request = new ServiceMessage(0, new Pair(Util.newRequestId(), r));
    if (!this.midlet.getServerHandler().sendWithTimeout(request, 10000)) {
      this.midlet.setState(DisconnectState.getInstance());
      this.midlet.errorAlert("Server inaccessible!", new LoginForm2(this.midlet, r));
      return false;
    }

    // fatal if error
    StatusDetail status = (StatusDetail) request.payload;
    if (1 != status.code) {
      this.midlet.setState(DisconnectState.getInstance());
      this.midlet.errorAlert(status.message, new LoginForm2(this.midlet, r));
      return false;
    }

    if (remember) LiveStreamSettings.saveLogin(r);

    // reset log url
    RemoteLogger.setLogUrl(LiveStreamSettings.fetchLog());

    return true;
  }

}
