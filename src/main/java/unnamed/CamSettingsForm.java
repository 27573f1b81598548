package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Cam profile screen for one cam. Cancel fires event 27 and Save fires event 28 to the listener,
 * which reads the choices back through the getters.
 */
public final class CamSettingsForm extends Form implements CommandListener
{
    /**
     * Option order is fixed: 0 capture, 1 public, 2 audio, 3 motion detection. The constructor
     * and every getter index by position.
     */
    private ChoiceGroup options = new ChoiceGroup(
        "",
        Choice.MULTIPLE,
        new String[] {
            "Capture",
            "Public",
            "Audio",
            "Motion detection"
        }, null
    );
    private EventHandler listener = null;
    private static final Command saveCommand = new Command("Save", Command.OK, 1);
    private static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    public CamInfo camera = null;

    public CamSettingsForm(EventHandler listener, CamInfo camera) {
        super("Cam profile");
        this.listener = listener;
        this.camera = camera;

        options.setSelectedIndex(0, camera.captured);
        options.setSelectedIndex(1, camera.isPublic);
        options.setSelectedIndex(2, camera.streamSettings.audioEnabled);
        options.setSelectedIndex(3, camera.streamSettings.motionDetection);

        append(new StringItem("", camera.getDisplayName()));
        append(this.options);

        this.addCommand(saveCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable d) {
        // Ignores commands from any other displayable.
        if (this.equals(d)) {
            if (command.equals(cancelCommand)) {
                this.fireEvent(new IndexedValue(this, 27));
            }
            else if (command.equals(saveCommand)) {
                this.fireEvent(new IndexedValue(this, 28));
            }
        }
    }

    private void fireEvent(IndexedValue evt) {
        // With no listener, events are dropped.
        if (null != this.listener) { this.listener.handleEvent(evt); }
    }

    public final boolean isCaptured() {
        return options.isSelected(0);
    }

    public final boolean isPublic() {
        return options.isSelected(1);
    }

    public final boolean isAudioEnabled() {
        return options.isSelected(2);
    }

    /**
     * The cam's stream settings with motionDetection taken from the motion detection choice and
     * audioEnabled from the audio choice.
     */
    public final StreamSettings2 buildSettings() {
        StreamSettings2 s = camera.streamSettings;
        return new StreamSettings2(options.isSelected(3), s.volume, s.maxWidth, options.isSelected(2), s.maxHeight, camera.key);
    }
}
