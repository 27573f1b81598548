/*
 * Base for app states that share handling of some UI outcome codes. Some codes become requests
 * through the midlet's server handler, one shows the camera list again, and every other code goes
 * up to AppState.handleMessage. Returning true tells the caller the outcome was consumed.
 */
package unnamed;

import net.bridalio.mobile.LiveStreamMidlet;

public abstract class MessageHandler extends AppState {
    
    public static AppState instance = null;
    
    /**
     * Must be called before handleMessage, since every case handled there dereferences midlet.
     */
    public void setMidlet(LiveStreamMidlet pM) {
        this.midlet = pM;
    }
    
    public void onStop() {
    }

    public boolean handleMessage(Outcome pE) {
        switch (pE.code) {
            case 32: {
                this.midlet.getServerHandler().sendRequest(new ServiceMessage(
                    17,
                    pE.detail
                ));
            } return true;
            case 44: {
                CamSettingsForm form = (CamSettingsForm) pE.detail;
                // Two requests go out in this order: first the session state built from the form's
                // camera and checkboxes, then the form's settings paired with the camera.
                this.midlet.getServerHandler().sendRequest(new ServiceMessage(
                    11,
                    new SessionState(
                        form.camera.camId,
                        form.camera.key,
                        form.camera.getStatusCode(),
                        form.isCaptured(),
                        form.isPublic(),
                        form.isAudioEnabled()
                    )
                ));
                this.midlet.getServerHandler().sendRequest(new ServiceMessage(
                        18,
                        new Pair(
                            form.buildSettings(),
                            form.camera
                        )
                ));
            } return true;
            case 14: {
                this.midlet.handlePingReply((PingReplyData) pE.detail, false);
            } return true;
            case 12: {
                this.midlet.getDisplay().setCurrent(this.midlet.getCamList());
            } return true;
        }
        
        return super.handleMessage(pE);
    }
}
