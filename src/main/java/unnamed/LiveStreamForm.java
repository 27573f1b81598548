/*
 * Builds a settings screen with a five-option multiple-choice list, a two-item motion alert type
 * list and a 0..100 volume popup, each pre-selected from the constructor arguments. Save and Hide
 * are passed to the EventHandler given at construction, as an IndexedValue carrying this form. The
 * observer then reads the current choices through the getters. Those getters look up fixed
 * indices, so the order of the option strings defines what each index means.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * Settings input form.
 */
public final class LiveStreamForm extends Form implements CommandListener, ItemCommandListener
{

	/**
	 * Index order is fixed: 0 audio, 1 scaling, 2 public cams, 3 system notifications, 4 update
	 * check. Both the constructor and the getters rely on it.
	 */
	private ChoiceGroup audioOptions = new ChoiceGroup (
		"",
		ChoiceGroup.MULTIPLE, 
		new String[] 
		{
			"Audio *", 
			"Scale video **", 
			"Public cams", 
			"System notifications", 
			"Check for update"
		},
		new Image[] 
		{
			Util.loadImage ("audio.png"), 
			Util.loadImage ("scale.png"), 
			Util.loadImage ("public_bw.png"), 
			Util.loadImage ("notif.png"),
			Util.loadImage ("check_for_update.png")
		});

	private ChoiceGroup motionAlertTypes = new ChoiceGroup (
		"Motion alert type",                
		ChoiceGroup.MULTIPLE,
		new String[] { "Sound", "Vibration" },
		null);

	private ChoiceGroup volumeGroup = null;

	private EventHandler listener = null;

	private static final Command saveCommand = new Command ("Save",  Command.OK, 1);
	private static final Command hideCommand = new Command ("Hide",  Command.CANCEL, 1);
	
	public boolean active = false;

	public LiveStreamForm(
			EventHandler observer,
			boolean isAudioEnabled, 
			boolean isScaleVideo, 
			boolean isPublicCams,
			boolean isActive,
			boolean isSystemNotifications, 
			boolean isCheckForUpdate,
			boolean isSoundAlert, 
			boolean isVibrationAlert,
			byte	motionVolume)
	{
		super( "LiveStream" );
		
		listener = observer;

		audioOptions.setFitPolicy(ChoiceGroup.TEXT_WRAP_ON);

		audioOptions.setSelectedIndex (0, isAudioEnabled);
		audioOptions.setSelectedIndex (1, isScaleVideo);
		audioOptions.setSelectedIndex (2, isPublicCams);
		
		active = isActive;
		
		audioOptions.setSelectedIndex (3, isSystemNotifications);
		audioOptions.setSelectedIndex (4, isCheckForUpdate);
		
		motionAlertTypes.setSelectedIndex (0, isSoundAlert);
		motionAlertTypes.setSelectedIndex (1, isVibrationAlert);
		
		// volume choices 0..100
		String vRange[] = new String[101];
		// Each entry's text equals its index, so the selected index is the volume itself. For
		// example, index 37 means volume 37.
		for (int i = 0; i < vRange.length; i++)
		{
			vRange[i] = String.valueOf (i);
		}
		
		volumeGroup = new ChoiceGroup ("Motion alert volume", ChoiceGroup.POPUP, vRange, null);
		// motionVolume must lie in 0..100. A byte outside that range, including any negative one,
		// has no matching choice, and ChoiceGroup rejects it with an IndexOutOfBoundsException.
		volumeGroup.setSelectedIndex (motionVolume, true);
		
		append( audioOptions );

		append (new StringItem ("* audio increases traffic utilization", ""));
		append (new StringItem ("** video scaling may damage audio quality while sound is available", ""));
		append( new Spacer( 1, 10 ) );
		append( motionAlertTypes );
		append( volumeGroup );

		addCommand (saveCommand);
		addCommand (hideCommand);

		setCommandListener( this );
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction (Command c, Displayable d) 
	{
		// Only commands raised on this form are handled, and any others are ignored.
		if (this.equals (d))
		{
			if (c.equals (hideCommand))
			{
				// Hide dispatches IndexedValue with 20 and Save with 29; the observer tells them apart
				// by that value.
				dispatch (new IndexedValue (this, 20));
			}
			else if (c.equals (saveCommand))
			{
				dispatch (new IndexedValue (this, 29));
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.ItemCommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Item)
	 */
	public void commandAction (Command c, Item item) 
	{
		
	}
	
	/**
	 * With no observer set, the event is dropped silently.
	 */
	private void dispatch (IndexedValue ev)
	{
		if (null != listener)
		{
			listener.handleEvent (ev);
		}
	}
	
	/**
	 * Each getter reads the live selection flags rather than a cached copy, so it reflects any
	 * edits the user made after construction.
	 */
	public boolean isAudioEnabled()
	{
		boolean[] f = new boolean[ audioOptions.size() ];
		audioOptions.getSelectedFlags(f);
		return f[0];
	}
	
	public boolean isScaleVideo()
	{
		boolean[] f = new boolean[ audioOptions.size() ];
		audioOptions.getSelectedFlags(f);
		return f[1];
	}
	
	public boolean isPublicCams()
	{
		boolean[] f = new boolean[ audioOptions.size() ];
		audioOptions.getSelectedFlags(f);
		return f[2];
	}
	
	public boolean isSystemNotifications ()
	{
		boolean[] f = new boolean[ audioOptions.size() ];
		audioOptions.getSelectedFlags(f);
		return f[3];
	}
	
	public boolean isCheckForUpdate ()
	{
		boolean[] f = new boolean[ audioOptions.size() ];
		audioOptions.getSelectedFlags(f);
		return f[4];
	}
	
	public boolean isSoundAlert ()
	{
		boolean[] f = new boolean[ audioOptions.size() ];
		// The flag array is sized from the five-item group, and getSelectedFlags only needs it to
		// be at least as long as the two-item alert group.
		motionAlertTypes.getSelectedFlags(f);
		return f [0];
	}
	
	public boolean isVibrationAlert ()
	{
		boolean[] f = new boolean[ audioOptions.size() ];
		motionAlertTypes.getSelectedFlags(f);
		return f [1];
	}
	
	public byte getMotionVolume ()
	{
		// The popup selection index is the volume, at most 100, so it fits in a byte unchanged.
		return (byte)volumeGroup.getSelectedIndex();
	}
}
