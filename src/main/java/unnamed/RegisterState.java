/*
 * Provides a single shared state that shows the registration form and performs the registration.
 * Codes 0 and 18 take a LoginRecord from the message detail and try to register. On success the
 * state moves to the login handler and the request is passed on as code 0. A missing or state-3
 * server handler sends the flow through ConnectingState first. A failed send or an error reply
 * disconnects, then shows an alert over a form refilled with the entered data.
 */
package unnamed;

import net.bridalio.mobile.LiveStreamMidlet;

/**
 * State showing the registration form and performing the registration.
 */
public final class RegisterState extends MessageHandler {

  public static AppState instance = null;
  private RegisterForm registerScreen = null;

  /**
   * Static getter of the singleton.
   */
  public static AppState getInstance() {
    if (null == instance) instance = new RegisterState();
    return instance;
  }

  public final void setMidlet(LiveStreamMidlet midlet) {
    super.setMidlet(midlet);

    // The form is kept across activations; register replaces it after a failure or after a
    // success.
    if (null == this.registerScreen)
      this.registerScreen = new RegisterForm(this.midlet, new LoginRecord());

    this.midlet.getDisplay().setCurrent(this.registerScreen);
  }

  public final void onStop() {
    super.onStop();
  }

  public final boolean handleMessage(Outcome request) {
    switch (request.code) {
      case 0:
      case 18:

        // The detail must be a Pair whose first element is the LoginRecord.
        if (this.register((LoginRecord) ((Pair) request.detail).first)) {
          this.midlet.setState(LoginStateHandler.getInstance());

          /* forward to now active state */
          this.midlet.sendControllerMessage(new Outcome(request.value, 0, request.detail));
        }
        break;
      case 8:
        break;

      case 12:
        this.midlet.getDisplay().setCurrent(this.registerScreen);
        break;
      case 14:
        this.midlet.handlePingReply((PingReplyData) request.detail, true);
        break;

      default:
        return super.handleMessage(request);
    }

    return true;
  }

  private boolean register(LoginRecord r) {
    // With no handler, or with handler state 3, the record is sent back as code 0 through
    // ConnectingState together with a true flag. false is returned so the caller does not switch
    // states.
    if (null == this.midlet.getServerHandler() || 3 == this.midlet.getServerHandler().state) {
      this.midlet.setState(ConnectingState.getInstance());

      // forward to following transition
      this.midlet.sendControllerMessage(new Outcome(this, 0, new Pair(r, new Boolean(true)), this));
      return false;
    }

    SplashScreen s = this.midlet.setSplash(LiveStreamMidlet.CMD_CANCEL);
    s.setMessage("registering...");

    // try to get a valid server and finish registration after that
    ServiceMessage request = new ServiceMessage(9, new Pair(Util.newRequestId(), r));
    // The call waits up to 10 s. On failure, the form is rebuilt with the entered record so the
    // user keeps their input.
    if (!this.midlet.getServerHandler().sendWithTimeout(request, 10000)) {
      this.midlet.disconnect();

      this.registerScreen = new RegisterForm(this.midlet, r);
      this.midlet.errorAlert("Server inaccessible!", this.registerScreen);

      return false;
    }

    // fatal if error
    Pair p = (Pair) request.payload;
    int code = ((Integer) p.first).intValue();

    // After the exchange, the payload is read as a Pair of an Integer code and a String message.
    // Codes 1 and 2 count as success, and any other code shows the message as an error.
    if (code != 1 &&
            code != 2) {
      this.midlet.disconnect();

      this.registerScreen = new RegisterForm(this.midlet, r);
      this.midlet.errorAlert((String) p.second, this.registerScreen);

      return false;
    }

    // clear the register form
    this.registerScreen = new RegisterForm(this.midlet, new LoginRecord());

    // reset log url
    RemoteLogger.setLogUrl(LiveStreamSettings.fetchLog());

    // save retrieved user/password and continue with login
    LiveStreamSettings.saveLogin(r);

    return true;
  }

}
