/*
 * Persists the app's settings in a MIDP record store and fetches per-user options from a web
 * service. Each persisted getter opens the store, reads its record into a static field and returns
 * that field. Each setter writes the record and then sets the field. Level and the protocol flags
 * live only in memory. Setters choose between adding and overwriting by the current record count,
 * so on an empty store the records must be created in id order, which loadAll does. Each network
 * method puts the stored login's user name in the query; the yes/no ones compare the reply with
 * "true", ignoring case.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * All settings share the "livestream" record store, one record per setting at a fixed id: 1 login,
 * 2 profile, 3 audio, 4 video scaling, 5 volume, 6 profile bytes, 7 update check, 8 motion volume,
 * 9 sound alert, 10 vibration alert. Each getter falls back to the in-memory value when its record
 * cannot be read.
 */
public final class LiveStreamSettings {

  /**
   * Held only in memory with no record behind it, so it resets to 0 whenever the class is loaded.
   */
  private static byte level = 0;
  /**
   * shouldShowWapWarning overwrites this with the server's answer. Once it is false, that method
   * and isWapAllowed send no further requests until setWapCheckEnabled(true) is called.
   */
  private static boolean wapCheckEnabled = true;
  /**
   * These initial values are what the getters return while their records are missing or empty,
   * because a failed read leaves the field unchanged.
   */
  private static boolean audioEnabled = true;
  private static boolean videoScaling = false;
  /**
   * setVolume keeps this within 0..100, but getVolume takes whatever record 5 decodes to.
   */
  private static int volume = 100;
  /**
   * Cache for record 6; null until it is first read or saved.
   */
  private static byte [] profileBytes = null;
  private static boolean updateCheck = true;
  /**
   * Stored as one raw byte, with no range check on write.
   */
  private static byte motionVolume = 100;
  private static boolean soundAlert = true;
  private static boolean vibrationAlert = true;
  
  private static ProtocolFlags protocolFlags = new ProtocolFlags();

  // reads every stored setting and writes it back
  public static void loadAll() {
    // On an empty store each setter finds exactly id-1 records and adds its own, so this order
    // builds records 1 to 10 in sequence. setLevel touches no record. On a filled store each
    // record is rewritten with the value just read, and defaults fill any that could not be read.
    saveLogin( loadLogin() );
    saveProfile( loadProfile() );
    setAudioEnabled( isAudioEnabled() );
    setVideoScaling( isVideoScaling() );
    setLevel( getLevel() );
    setVolume( getVolume() );
    saveProfileBytes( getProfileBytes() );
    setUpdateCheck( isUpdateCheck() );
    setMotionVolume( getMotionVolume() );
    setSoundAlert( isSoundAlert() );
    setVibrationAlert( isVibrationAlert() );
  }

  public static LoginRecord loadLogin() {
    LoginRecord credentials = null;
    RecordStore rs = null;
    try {
      // Opened with create=true, so a missing store is created empty; getRecord(1) then throws and
      // the catch handles it.
      rs = RecordStore.openRecordStore( "livestream", true );
      credentials = new LoginRecord();
      // parseFrom returns -1 when the record is too short or its lengths run past the data.
      if( 0 > credentials.parseFrom( rs.getRecord( 1 ), 0 ) )
        credentials = null;
    } catch( Exception e ) {
      credentials = null;
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
    // A missing, unparsable or empty-user record returns the shared defaultLogin instance, so
    // changing the returned object in that case changes the default for every caller.
    if( null == credentials || 0 == credentials.user.length() )
      credentials = defaultLogin;
    return credentials;
  }

  public final static LoginRecord defaultLogin = new LoginRecord();

  // records are numbered from 1; a record is added when the store holds only the ones before it
  public static void saveLogin( LoginRecord credentials ) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      byte [] bytes = credentials.toBytes();
      // A count of 0 means record 1 does not exist yet; otherwise record 1 is overwritten. Any
      // exception is swallowed, so a failed save gives no signal to the caller.
      if( rs.getNumRecords() == 0 )
        rs.addRecord( bytes, 0, bytes.length );
      else
        rs.setRecord( 1, bytes, 0, bytes.length );
    } catch( Exception ignored ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
  }

  public static StreamSettings loadProfile() {
    StreamSettings profile = null;
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      profile = new StreamSettings();
      // fromBytes signals failure with a negative value; any failure yields a new StreamSettings
      // holding its own defaults.
      if( 0 > profile.fromBytes( rs.getRecord( 2 ), 0 ) )
        profile = null;
    } catch( Exception e ) {
      profile = null;
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
    if( null == profile )
      profile = new StreamSettings();
    return profile;
  }

  public static void saveProfile( StreamSettings profile ) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      byte [] bytes = profile.toBytes();
      // One existing record (the login) means record 2 is the next to add, so record 1 must
      // already exist before this is first called.
      if( rs.getNumRecords() == 1 )
        rs.addRecord( bytes, 0, bytes.length );
      else
        rs.setRecord( 2, bytes, 0, bytes.length );
    } catch( Exception ignored ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
  }

  public static byte getLevel() {
    return level;
  }

  public static void setLevel( byte level ) {
    LiveStreamSettings.level = level;
  }

  public static boolean shouldShowWapWarning() {
    // Any reply other than "true" stores false, which turns off later checks here and in
    // isWapAllowed. A failed request keeps the current value.
    if (wapCheckEnabled ) {
      try {
        wapCheckEnabled =
                   Util.httpGet( "http://media-service.example/mobutil?client=show_wap_warning&user=" + Util.urlEncode( LiveStreamSettings.loadLogin().user ))
                   .toLowerCase().equals( "true" );
      } catch( Exception ignored ) {
      }
    }
    return wapCheckEnabled;
  }

  public static boolean isWapAllowed() {
    // When checks are off, or the request throws, WAP is reported as allowed.
    if( wapCheckEnabled ) {
      try {
        return Util.httpGet( "http://media-service.example/mobutil?client=wap_allowed&user=" + Util.urlEncode( LiveStreamSettings.loadLogin().user ))
                   .toLowerCase().equals( "true" );
      } catch( Exception ignored ) {
      }
    }
    return true;
  }

  public static void setWapCheckEnabled( boolean wapCheckEnabled ) {
    LiveStreamSettings.wapCheckEnabled = wapCheckEnabled;
  }

  public static String getWapWarningText() {
    String warning = Util.httpGet( "http://media-service.example/mobutil?client=wap_warning&user=" + Util.urlEncode( LiveStreamSettings.loadLogin().user ));
    // An empty reply falls back to the built-in warning text.
    if 
      ( warning.length() == 0 )
    warning = "WAP connection may cause a delay.";
    return warning;
  }

  public static byte [] getProfileBytes() {

    // Returns the cached array itself, so after the first read or save record 6 is not read again
    // until saveProfileBytes replaces the cache.
    if( null != profileBytes )
      return profileBytes;

    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      // MIDP's getRecord returns null for a record that holds no data, which also leads to the
      // fallback below.
      profileBytes = rs.getRecord( 6 );
    } catch( Exception e ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
    if( null == profileBytes )
      try { profileBytes = new byte[16]; } catch( Exception ignored ) {}
    return profileBytes;
  }

  private static void saveProfileBytes( byte [] imageId ) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      // Five existing records means record 6 is the next to add.
      if( rs.getNumRecords() == 5 )
        rs.addRecord( imageId, 0, imageId.length );
      else
        rs.setRecord( 6, imageId, 0, imageId.length );
    } catch( Exception ignored ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
    // The cache is updated even when the write failed, so getProfileBytes returns these bytes for
    // as long as the class stays loaded.
    profileBytes = imageId;
  }
  
  public static boolean isAudioEnabled() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      // A record with no data gives null, and indexing it throws; the catch keeps the previous
      // field value. Any nonzero first byte reads as true.
      audioEnabled = rs.getRecord( 3 )[0] != 0;
    } catch( Exception e ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
    return audioEnabled;
  }

  public static void setAudioEnabled( boolean on ) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      // Booleans are stored as a single byte, 1 or 0.
      byte [] bytes = { (byte) ( on ? 1 : 0 ) };
      if( rs.getNumRecords() == 2 )
        rs.addRecord( bytes, 0, bytes.length );
      else
        rs.setRecord( 3, bytes, 0, bytes.length );
    } catch( Exception ignored ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
    // The field is set even if the write failed, so later reads that also fail still return this
    // value.
    audioEnabled = on;
  }
  
  public static boolean isVideoScaling() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      videoScaling = rs.getRecord( 4 )[0] != 0;
    } catch( Exception e ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
    return videoScaling;
  }

  public static void setVideoScaling( boolean on ) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      byte [] bytes = { (byte) ( on ? 1 : 0 ) };
      // Three existing records means record 4 is the next to add.
      if( rs.getNumRecords() == 3 )
        rs.addRecord( bytes, 0, bytes.length );
      else
        rs.setRecord( 4, bytes, 0, bytes.length );
    } catch( Exception ignored ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); }
      catch( Exception ignored ) {}
    }
    videoScaling = on;
  }
  
  public static int getVolume() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      // Decodes from offset 0 of record 5, the bytes setVolume wrote with Util.intToBytes.
      volume = Util.readInt( rs.getRecord( 5 ), 0 );
    } catch( Exception e ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
    return volume;
  }

  public static void setVolume( int value ) {
    // Values outside 0..100 are ignored: setVolume(150) changes neither the record nor the field.
    if( value >=0 && value <=100 ) {
      RecordStore rs = null;
      try {
        rs = RecordStore.openRecordStore( "livestream", true );
        byte [] bytes = Util.intToBytes( value );
        if( rs.getNumRecords() == 4 )
          rs.addRecord( bytes, 0, bytes.length );
        else
          rs.setRecord( 5, bytes, 0, bytes.length );
      } catch( Exception ignored ) {
      } finally {
        try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
      }
      volume = value;
    }
  }

  // returns the ping interval given by the server, 20000 when it is missing or not positive
  public static long getPingInterval() {
    long ms = 0;
    try {
      // A non-numeric reply throws NumberFormatException and also gives 20000. For example "0" or
      // "-5" gives 20000, and "15000" gives 15000.
      ms = Long.parseLong( Util.httpGet( "http://media-service.example/mobutil?client=ping&user=" + Util.urlEncode( LiveStreamSettings.loadLogin().user )));
      if( ms <= 0 )
        ms = 20000L;
    } catch( Exception ex ) {
      ms = 20000L;
    }
    return ms;
  }
  
  public static String fetchEndpoint() {
    // Returns the raw reply without any check.
    return Util.httpGet( "http://media-service.example/mobutil?client=ep&user=" + Util.urlEncode( LiveStreamSettings.loadLogin().user ));
  }
  
  public static String fetchLog() {
    return Util.httpGet( "http://media-service.example/mobutil?client=log&user=" + Util.urlEncode( LiveStreamSettings.loadLogin().user ));
  }

  /**
   * Never null, because the field starts with an instance and setProtocolFlags ignores null.
   */
  public static ProtocolFlags getProtocolFlags() {
    return protocolFlags;
  }

  public static void setProtocolFlags(ProtocolFlags flags) {
    if (null != flags) {
      protocolFlags = flags;
    }
  }

  public static boolean isUpdateCheck() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      updateCheck = rs.getRecord( 7 )[0] != 0;
    } catch( Exception e ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
    return updateCheck;
  }

  public static void setUpdateCheck( boolean on ) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      byte [] bytes = { (byte) ( on ? 1 : 0 ) };
      // Six existing records means record 7 is the next to add.
      if( rs.getNumRecords() == 6 )
        rs.addRecord( bytes, 0, bytes.length );
      else
        rs.setRecord( 7, bytes, 0, bytes.length );
    } catch( Exception ignored ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); }
      catch( Exception ignored ) {}
    }
    updateCheck = on;
  }

  public static byte getMotionVolume() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      // Returns the stored byte as it is; no range is enforced on either side.
      motionVolume = rs.getRecord( 8 )[0];
    } catch( Exception e ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
    return motionVolume;
  }

  public static void setMotionVolume( byte n ) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      byte [] bytes = { n };
      // Seven existing records means record 8 is the next to add.
      if( rs.getNumRecords() == 7 )
        rs.addRecord( bytes, 0, bytes.length );
      else
        rs.setRecord( 8, bytes, 0, bytes.length );
    } catch( Exception ignored ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); }
      catch( Exception ignored ) {}
    }
    motionVolume = n;
  }

  public static boolean isSoundAlert() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      soundAlert = rs.getRecord( 9 )[0] != 0;
    } catch( Exception e ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
    return soundAlert;
  }

  public static void setSoundAlert( boolean on ) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      byte [] bytes = { (byte) ( on ? 1 : 0 ) };
      // Eight existing records means record 9 is the next to add.
      if( rs.getNumRecords() == 8 )
        rs.addRecord( bytes, 0, bytes.length );
      else
        rs.setRecord( 9, bytes, 0, bytes.length );
    } catch( Exception ignored ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); }
      catch( Exception ignored ) {}
    }
    soundAlert = on;
  }

  public static boolean isVibrationAlert() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      vibrationAlert = rs.getRecord( 10 )[0] != 0;
    } catch( Exception e ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); } catch( Exception ignored ) {}
    }
    return vibrationAlert;
  }

  public static void setVibrationAlert( boolean on ) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore( "livestream", true );
      byte [] bytes = { (byte) ( on ? 1 : 0 ) };
      // Record 10 is the last one; on an empty store loadAll reaches it only after records 1 to 9
      // exist.
      if( rs.getNumRecords() == 9 )
        rs.addRecord( bytes, 0, bytes.length );
      else
        rs.setRecord( 10, bytes, 0, bytes.length );
    } catch( Exception ignored ) {
    } finally {
      try { if( null != rs ) rs.closeRecordStore(); }
      catch( Exception ignored ) {}
    }
    vibrationAlert = on;
  }
}
