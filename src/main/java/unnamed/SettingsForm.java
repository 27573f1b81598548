/*
 * Shows the app settings as a MIDP form: five option checkboxes, two motion-alert checkboxes and
 * an interactive volume gauge, all filled from constructor arguments. The Save and Hide commands
 * become IndexedValue events with codes 29 and 20 for the EventHandler, which can then read the
 * current choices through the getters. Moving the gauge changes its label and plays a tone at the
 * new level.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class SettingsForm extends Form implements CommandListener, ItemCommandListener, ItemStateListener
{
    /**
     * The entry order is fixed. The constructor and the getters address entries by index 0 to 4,
     * so adding or reordering an entry means updating both.
     */
    private ChoiceGroup audioOptions = new ChoiceGroup(
        "",
        Choice.MULTIPLE, 
        new String[] {
            "Audio *",
            "Scale video **",
            "Public cams",
            "System notifications",
            "Check for update"
        },
        new Image[] {
            Util.loadImage("audio.png"),
            Util.loadImage("scale.png"),
            Util.loadImage("public_bw.png"),
            Util.loadImage("notif.png"),
            Util.loadImage("check_for_update.png")
        }
    );
    /**
     * Index 0 is sound and index 1 is vibration, matching isSoundAlert and isVibrationAlert.
     */
    private ChoiceGroup motionAlertType = new ChoiceGroup(
        "Motion alert type",
        Choice.MULTIPLE,
        new String[] {
            "Sound",
            "Vibration"
        }, null
    );
    /**
     * Interactive gauge with range 0 to 100 and a starting value of 50.
     */
    private Gauge motionAlertVolume = new Gauge("Motion alert volume", true, 100, 50);
    private EventHandler listener = null;
    private static final Command saveCommand = new Command("Save", Command.OK, 1);
    private static final Command hideCommand = new Command("Hide", Command.CANCEL, 1);
    public boolean dirty = false;

    public SettingsForm(EventHandler listener, boolean audioEnabled, boolean scaleVideo, boolean publicCams, boolean dirty, boolean systemNotifications, boolean checkForUpdate, boolean soundAlert, boolean vibrationAlert, byte volume) {
        super("LiveStream");
        this.listener = listener;
        
        this.audioOptions.setFitPolicy(Choice.TEXT_WRAP_ON);
        audioOptions.setSelectedIndex(0, audioEnabled);
        audioOptions.setSelectedIndex(1, scaleVideo);
        audioOptions.setSelectedIndex(2, publicCams);
        this.dirty = dirty;
        audioOptions.setSelectedIndex(3, systemNotifications);
        audioOptions.setSelectedIndex(4, checkForUpdate);
        
        this.motionAlertType.setSelectedIndex(0, soundAlert);
        this.motionAlertType.setSelectedIndex(1, vibrationAlert);
        // MIDP Gauge.setValue clamps to the gauge range, so a volume of 120 shows as 100 and a
        // negative one as 0. The label is then built from the clamped value, not from the
        // argument.
        this.motionAlertVolume.setValue(volume);
        this.motionAlertVolume.setLabel("Motion alert volume (" + motionAlertVolume.getValue() + ")");

        append(this.audioOptions);
        append(new StringItem("* audio increases traffic utilization", ""));
        append(new StringItem("** video scaling may damage audio quality while sound is available", ""));
        append(new Spacer(1, 10));
        append(this.motionAlertType);
        append(this.motionAlertVolume);

        this.addCommand(saveCommand);
        this.addCommand(hideCommand);
        this.setCommandListener(this);
        this.setItemStateListener(this);
    }

    public final void commandAction(Command command, Displayable d) {
        // Commands from any other Displayable are ignored. Hide sends code 20 and Save sends code
        // 29, each with this form as the value, so the handler can read the getters.
        if (this.equals(d)) {
            if (command.equals(hideCommand)) {
                this.fireEvent(new IndexedValue(this, 20));
            }
            else if (command.equals(saveCommand)) {
                this.fireEvent(new IndexedValue(this, 29));
            }
        }
    }
    
    /**
     * No item on this form is given a command, so this ItemCommandListener method has nothing to
     * handle.
     */
    public final void commandAction(Command command, Item item) {
    }
    
    public final void itemStateChanged(Item item) {
        if (item.equals(motionAlertVolume)) {
            this.motionAlertVolume.setLabel("Motion alert volume (" + motionAlertVolume.getValue() + ")");
            // The tone plays at the value just set, so each gauge move is heard at its new level.
            Util.playTone(2, getMotionVolume());
        }
    }

    private void fireEvent(IndexedValue evt) {
        // With no listener, the event is dropped without any effect.
        if (null != this.listener) { this.listener.handleEvent(evt); }
    }
    
    public final boolean isAudioEnabled() {
        // Each getter copies all selection flags into a fresh array and picks one index, so the
        // result reflects what is on screen at the time of the call.
        boolean[] selected = new boolean[this.audioOptions.size()];
        this.audioOptions.getSelectedFlags(selected);
        return selected[0];
    }
    
    public final boolean isVideoScaling() {
        boolean[] selected = new boolean[this.audioOptions.size()];
        this.audioOptions.getSelectedFlags(selected);
        return selected[1];
    }
    
    public final boolean isPublicCams() {
        boolean[] selected = new boolean[this.audioOptions.size()];
        this.audioOptions.getSelectedFlags(selected);
        return selected[2];
    }
    
    public final boolean isNotificationsEnabled() {
        boolean[] selected = new boolean[this.audioOptions.size()];
        this.audioOptions.getSelectedFlags(selected);
        return selected[3];
    }
    
    public final boolean isUpdateCheck() {
        boolean[] selected = new boolean[this.audioOptions.size()];
        this.audioOptions.getSelectedFlags(selected);
        return selected[4];
    }
    
    public final boolean isSoundAlert() {
        boolean[] selected = new boolean[this.audioOptions.size()];
        this.motionAlertType.getSelectedFlags(selected);
        return selected[0];
    }
    
    public final boolean isVibrationAlert() {
        boolean[] selected = new boolean[this.audioOptions.size()];
        this.motionAlertType.getSelectedFlags(selected);
        return selected[1];
    }
    
    public final byte getMotionVolume() {
        // The gauge maximum of 100 fits in a byte, so the cast never wraps.
        return (byte) this.motionAlertVolume.getValue();
    }
}
