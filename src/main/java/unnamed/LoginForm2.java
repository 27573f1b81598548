/*
 * Shows login and password fields, a preselected Remember box and a register link, with the fields
 * filled from a LoginRecord. The two sign-in commands, About, Cancel and the register link each
 * map to an event code. Sign-in packs the entered credentials with the Remember state.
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
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Login screen; every user action becomes an IndexedValue for the listener, and nothing is sent
 * when no listener is set.
 */
public final class LoginForm2 extends Form implements CommandListener, ItemCommandListener {
    private TextField loginField = new TextField( "Login", "", 35, TextField.ANY );
    private TextField passwordField = new TextField( "Password", "", 35, TextField.PASSWORD );
    private ChoiceGroup rememberChoice = new ChoiceGroup( "", ChoiceGroup.MULTIPLE, new String[]{ "Remember" }, new Image[]{ null });
    private EventHandler listener = null;

    /**
     * Both this CANCEL-typed "Sign in" and the OK-typed "Sign In" submit the credentials, while
     * "Cancel" is OK-typed; a command's type only hints where the device places it.
     */
    private static final Command signInCommand = new Command( "Sign in", Command.CANCEL, 1 );
    private static final Command submitCommand = new Command( "Sign In", Command.OK, 1 );
    private static final Command cancelCommand = new Command( "Cancel", Command.OK, 1 );
    private static final Command registerCommand = new Command( "Register", Command.ITEM, 1 );
    private static final Command aboutCommand = new Command( "About", Command.HELP, 1 );

    public LoginForm2( EventHandler listener, final LoginRecord cred ) {
        super( "Camcaster" );
        this.listener = listener; 
        // The login is shown through fromWire and read back through toWire in buildLoginInfo, so
        // the two must stay inverse.
        loginField.setString( Util.fromWire( cred.user ));
        passwordField.setString( cred.password );
        // Remember starts checked, so the Boolean sent with sign-in is true unless the user clears
        // it.
        rememberChoice.setSelectedIndex( 0, true );
        StringItem item;
        append( new StringItem( "", "" ));
        append( new StringItem( "", "Please enter credentials:" ));
        append( loginField );
        append( passwordField );
        append( rememberChoice );
        // The hyperlink's default command is Register, so activating it reaches the Item variant
        // of commandAction, which sends code 2.
        item = new StringItem( "", "Not registered yet?", Item.HYPERLINK );
        item.setDefaultCommand( registerCommand );
        item.setItemCommandListener( this );
        append( item );
        addCommand( submitCommand );
        addCommand( cancelCommand );
        this.addCommand( signInCommand );
        this.addCommand( aboutCommand );
        setCommandListener( this );
    }

    public final void commandAction( Command command, Displayable displayable ) {
        // Only commands from this form are handled. Sign-in sends code 3 with a Pair of the
        // LoginRecord and a Boolean for Remember, About sends 5, and Cancel sends -1.
        if( this.equals( displayable )) {
            if( command.equals( submitCommand )
                || command.equals( signInCommand ))
                dispatch( new IndexedValue( this, 3, new Pair( buildLoginInfo(), new Boolean( isRememberChecked() ))));
            else if( command.equals( aboutCommand ))
                dispatch( new IndexedValue( this, 5 ));
            else if( command.equals( cancelCommand ))
                dispatch( new IndexedValue( this, -1 ));
        }
    }

    public final void commandAction( Command c, Item item ) {
        if( c.equals( registerCommand ))
            dispatch( new IndexedValue( this, 2 ));
    }

    private void dispatch( final IndexedValue event ) {
        if( null != this.listener )
            this.listener.handleEvent( event );
    }

    private LoginRecord buildLoginInfo() {
        // The password is passed on unchanged; only the login is converted for the wire.
        return new LoginRecord( Util.toWire( loginField.getString()), passwordField.getString());
    }

    private boolean isRememberChecked() {
        return rememberChoice.isSelected( 0 );
    }
}
