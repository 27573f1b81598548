/*
 * Shows a registration screen with login, password and confirmation fields and turns its commands
 * into events for an EventHandler. Either Register command checks that the two passwords match. If
 * they do, it sends event 4 with a LoginRecord built from the fields; if not, it sends event 11
 * with an error alert paired with this form. Cancel sends event -1 and About sends event 5; with
 * no listener, events are dropped.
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

public final class RegisterForm
  extends Form
  implements CommandListener
{

  /**
   * Each field accepts at most 35 characters.
   */
  private TextField loginField = new TextField(
    "Login (email address)",
    "",
    35,
    TextField.ANY
  );

  private TextField passwordField = new TextField(
    "Password",
    "",
    35,
    TextField.PASSWORD
  );

  private TextField confirmField = new TextField(
    "Password confirmation",
    "",
    35,
    TextField.PASSWORD
  );

  /**
   * Null means no events leave this form.
   */
  private EventHandler listener = null;

  // static commands, shared by all instances
  private final static Command registerCommand = new Command(
    "Register",
    Command.CANCEL,
    1
  );

  private final static Command registerConfirmCommand = new Command(
    "Register",
    Command.OK,
    1
  );

  private final static Command cancelCommand = new Command(
    "Cancel",
    Command.OK,
    1
  );

  private final static Command aboutCommand = new Command(
    "About",
    Command.HELP,
    1
  );

  /**
   * cred must be non-null; its user name is shown after Util.fromWire and its password fills both
   * password fields.
   */
  public RegisterForm( EventHandler lis, LoginRecord cred )
  {
    super( "LiveStream" );

    this.listener = lis;
    this.loginField.setString( Util.fromWire( cred.user ) );
    this.passwordField.setString( cred.password );
    this.confirmField.setString( cred.password );

    // The first item is an empty string item placed above the prompt.
    this.append( new StringItem( "", "" ) );
    this.append( new StringItem( "", "Please enter credentials:" ) );
    this.append( this.loginField );
    this.append( this.passwordField );
    this.append( this.confirmField );

    this.addCommand( registerConfirmCommand );
    this.addCommand( cancelCommand );
    this.addCommand( registerCommand );
    this.addCommand( aboutCommand );

    this.setCommandListener( this );
  }

  public final void commandAction( Command c, Displayable d )
  {
    // Commands from any other displayable are ignored.
    if( this.equals( d ) )
    {
      // Both commands labeled Register act the same way.
      if( c.equals( registerConfirmCommand ) ||
          c.equals( registerCommand ) )
      {
        // The strings must match exactly; two empty passwords also match and are sent.
        if( this.passwordField.getString().equals( this.confirmField.getString() ) )
        {
          this.dispatch( new IndexedValue( this, 4, this.buildCredentials() ) );
        }
        else
        {
          // display alert
          Alert alert = new Alert( "", "Password confirmation doesn't match!", null, AlertType.ERROR );
          // The alert closes itself after 5000 ms; the Pair gives the listener both the alert and
          // this form.
          alert.setTimeout( 5000 );
          this.dispatch( new IndexedValue( this, 11, new Pair( alert, this ) ) );
        }
      }
      else if( c.equals( cancelCommand ) )
      {
        this.dispatch( new IndexedValue( this, -1 ) );
      }
      else if( c.equals( aboutCommand ) )
      {
        this.dispatch( new IndexedValue( this, 5 ) );
      }
    }
  }

  private final void dispatch( IndexedValue e )
  {
    if( null != this.listener )
    {
      this.listener.handleEvent( e );
    }
  }

  private LoginRecord buildCredentials( )
  {
    // The login is passed through Util.toWire, while the password is used as typed.
    return new LoginRecord(
      Util.toWire( this.loginField.getString() ),
      this.passwordField.getString()
    );
  }
}
