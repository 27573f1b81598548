/*
 * Shows a login form with email, password and confirmation fields prefilled from a LoginRecord,
 * and passes its commands to the CameraEventListener as UiEvents. Either Register command sends
 * event 4 with the entered credentials if the two passwords match; otherwise it sends event 11
 * carrying an error Alert paired with this form. Cancel sends -1 and About sends 5.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class LoginForm extends Form implements CommandListener
{

    
    /**
     * Each field accepts at most 35 characters, and the two PASSWORD fields mask what is typed.
     */
    private TextField emailField = new TextField("Login (email address)", "", 35, TextField.ANY);
    private TextField passwordField = new TextField("Password", "", 35, TextField.PASSWORD);
    private TextField confirmField = new TextField("Password confirmation", "", 35, TextField.PASSWORD);
    private CameraEventListener listener = null;
    
    /**
     * Register is added under both the CANCEL and OK command types, and commandAction treats the
     * two the same way.
     */
    private static final Command registerCommand = new Command("Register", Command.CANCEL, 1);
    private static final Command registerAltCommand = new Command("Register", Command.OK, 1);
    private static final Command cancelCommand = new Command("Cancel", Command.OK, 1);
    private static final Command aboutCommand = new Command("About", Command.HELP, 1);
    
    public LoginForm(CameraEventListener listener, LoginRecord credentials)
    {
        super("CamViewer");
        
        this.listener = listener;
        // The stored user is converted with Util.fromWire for display and converted back with
        // Util.toWire in buildCredentials. The same password fills both fields, so saved
        // credentials pass the match check.
        emailField.setString(Util.fromWire(credentials.user));
        passwordField.setString(credentials.password);
        confirmField.setString(credentials.password);
        
        append(new StringItem("", ""));
        append(new StringItem("", "Please enter credentials:"));
        append(emailField);
        append(passwordField);
        append(confirmField);

        addCommand(registerAltCommand);
        addCommand(cancelCommand);
        addCommand(registerCommand);
        addCommand(aboutCommand);

        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(this.equals(displayable))
        {
            if(command.equals(registerAltCommand) || command.equals(registerCommand))
            {
                if(passwordField.getString().equals(confirmField.getString()))
                    post(new UiEvent(this, 4, buildCredentials()));
                else
                {
                    Alert confirmFailed = new Alert("", "Password confirmation doesn't match!", null, AlertType.ERROR);
                    // The alert stays up for 5000 ms, which is five seconds.
                    confirmFailed.setTimeout(5000);
                    Pair payload = new Pair(confirmFailed, this);
                    
                    post(new UiEvent(this, 11, payload));
                }
            }
            else if(command.equals(cancelCommand))
                post(new UiEvent(this, -1));
            else if(command.equals(aboutCommand))
                post(new UiEvent(this, 5));
        }
    }

    private void post(UiEvent event)
    {
        // With no listener set, events are silently dropped.
        if(null != listener)
            listener.handleEvent(event);
    }
    
    private LoginRecord buildCredentials()
    {
        return new LoginRecord(Util.toWire(emailField.getString()), passwordField.getString());
    }
    
}
