package unnamed;

/**
 * Plays a recording of the archive the way ViewerState plays a live cam: code 24 carries a Pair of
 * the recording's cam and the CommandRecord naming it; code 25 a CommandError from the server.
 */
public final class PlaybackController extends ViewerState {

	public static AppState instance = null;

	public static AppState getInstance() {
		if (null == instance) {
			instance = new PlaybackController();
		}
		return instance;
	}

	public boolean handleMessage(final Outcome oe) {
		switch (oe.code) {
			case 24: {
				Pair p = (Pair)oe.detail;
				CamInfo cam = (CamInfo)p.first;
				connect(new CamSession(midlet
										, cam
										, midlet.getCamList().getWidth()
										, midlet.getCamList().getHeight()
										, midlet.getArchiveList()), midlet.getArchiveList(), ArchiveState.getInstance());
				// ask the media server to play the named recording on this connection
				if (null != conn) {
					conn.send(new ChannelSetupMsg(conn.orig, cam.camId, (CommandRecord)p.second));
				}
			}
			break;

			case 3: {
				// return to the archive
				midlet.setState(ArchiveState.getInstance());
			}
			break;

			case 25: {
				CommandError ce = (CommandError)oe.detail;
				// left first: the alert then shows over the screens that leaving asks for
				midlet.setState(ArchiveState.getInstance());
				midlet.errorAlert(ce.error.length() > 0 ? ce.error : ce.text, midlet.getArchiveList());
			}
			break;

			default:
				return super.handleMessage(oe);
		}
		return true;
	}
}
