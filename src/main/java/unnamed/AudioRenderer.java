/*
 * Plays a stream of timed audio chunks on two worker threads that share this object as their
 * Runnable. enqueue hands chunks to a preparation thread. That thread joins them until at least
 * 8000 bytes are buffered, decodes them or passes them through by type, and puts the bytes read
 * into wavHeader in front. It then builds a realized, prefetched WAV player and queues it, with
 * its expected duration, for a playback thread that starts players one at a time and sleeps out
 * each duration before closing it. Both queues carry QueueItem messages guarded by synchronizing
 * on the Vector itself; startThreads must run before enqueue, and stopThreads ends both threads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public
final class AudioRenderer
  // playback renderer
  implements Runnable
{
  /**
   * Set before start() so run() can tell which loop the running thread belongs to; null when not
   * running.
   */
  public Thread prepThread = null;
  /**
   * Type 0 messages carry a TimedData and type -1 asks the preparation thread to exit; the Vector
   * is also the monitor for wait and notify.
   */
  public Vector prepQueue = new Vector();

  public Thread playbackThread = null;
  /**
   * Holds type 0 messages whose payload is a Pair of a prefetched Player and a Long duration in
   * milliseconds, plus type -1 exit messages.
   */
  public Vector playbackQueue = new Vector();

  public MulawCodec decoder = new MulawCodec();
  /**
   * Filled once from a bundled resource and copied in front of every chunk; if loading fails, the
   * constructor logs the error and leaves the array as allocated.
   */
  public byte[] wavHeader = new byte[64];

  public
  AudioRenderer( )
  {
    try
    {
      InputStream is = null;
      is = this.getClass().getResourceAsStream( "/net/bridalio/mobile/audio/res/h.wav" );
      // A single read fills at most the 64 bytes of wavHeader.
      is.read( this.wavHeader );
      is.close();
    }
    catch( Exception e )
    {
      RemoteLogger.log( e.getMessage() );
    }
  }

  public
  void
  enqueue( TimedData data )
  {
    // queue a message for the preparation thread
    synchronized( this.prepQueue )
    {
      // Appended at the tail, so chunks are prepared in arrival order.
      this.prepQueue.addElement( new QueueItem( 0, data ) );
      RemoteLogger.log( "AudioRenderer: added msg to preparation thread queue, count: " + this.prepQueue.size() );
      try
      {
        // Wakes the thread waiting on this queue, which is the preparation loop.
        this.prepQueue.notify();
      }
      catch( Exception e ) {}
    }
  }

  public
  void
  startThreads( )
  {
    // Stopping first means at most one pair of threads runs; the fresh queues below then drop any
    // message the old threads left behind.
    this.stopThreads();

    this.prepQueue = new Vector();
    // The field is assigned before start() because run() compares the current thread with it.
    this.prepThread = new Thread( this );
    this.prepThread.start();

    this.playbackQueue = new Vector();
    this.playbackThread = new Thread( this );
    this.playbackThread.start();
  }

  public
  void
  stopThreads( )
  {
    // stop preparation thread
    if( null != this.prepThread )
    {
      synchronized( this.prepQueue )
      {
        // Inserted at index 0 so the exit message overtakes any chunks still queued; those chunks
        // are never processed.
        this.prepQueue.insertElementAt( new QueueItem( -1, null ), 0 );
        RemoteLogger.log( "AudioRenderer: added msg [EXIT] to preparation thread queue, count: " + this.prepQueue.size() );
        try
        {
          this.prepQueue.notify();
        }
        catch( Exception e )
        {
          RemoteLogger.log( "AudioRenderer: " + e.getMessage() );
        }
        RemoteLogger.log( "AudioRenderer: preparation thread stopped" );
      }
      try
      {
        RemoteLogger.log( "AudioRenderer: waiting preparation thread to stop..." );
        // Blocks until the loop has taken the exit message and run() has returned, so the
        // preparation thread can no longer queue players when the playback thread is stopped
        // below.
        this.prepThread.join();
      }
      catch( Exception e )
      {
        RemoteLogger.log( "AudioRenderer: " + e.getMessage() );
      }
      this.prepThread = null;
    }


    // stop playback thread
    if( null != this.playbackThread )
    {
      synchronized( this.playbackQueue )
      {
        // A player still sleeping in playPlayer plays out its whole duration before this exit
        // message is read, so the join below can wait that long.
        this.playbackQueue.insertElementAt( new QueueItem( -1, null ), 0 );
        RemoteLogger.log( "AudioRenderer: added msg [EXIT] to playback thread queue, count: " + this.playbackQueue.size() );
        try
        {
          this.playbackQueue.notify();
        }
        catch( Exception e )
        {
          RemoteLogger.log( "AudioRenderer: " + e.getMessage() );
        }
        RemoteLogger.log( "AudioRenderer: playback thread stopped" );
      }
      try
      {
        RemoteLogger.log( "AudioRenderer: waiting playback thread to stop..." );
        this.playbackThread.join();
      }
      catch( Exception e )
      {
        RemoteLogger.log( "AudioRenderer: " + e.getMessage() );
      }
      this.playbackThread = null;
    }
  }

  public
  void
  run( )
  {
    // One run() serves both threads; a thread matching neither field returns at once.
    if( Thread.currentThread().equals( this.playbackThread ) )
    {
      boolean exit = false;
      QueueItem msg;

      while( !exit )
      {
        msg = null;

        synchronized( this.playbackQueue )
        {
          // The size is checked again after each wake-up, so an early wake just waits again.
          while( 0 == this.playbackQueue.size() )
          {
            try
            {
              this.playbackQueue.wait();
            }
            catch( Exception e ) {}
          }

          // Taken inside the lock, while playback runs outside it, so producers are not blocked
          // while a chunk plays.
          msg = ( QueueItem ) this.playbackQueue.firstElement();
          this.playbackQueue.removeElementAt( 0 );
          RemoteLogger.log( "AudioRenderer removed msg [" + String.valueOf( msg.type ) + "] from playback thread queue, count: " + this.playbackQueue.size() );
        }

        switch( msg.type )
        {
          case 0:
            final Pair pres = ( Pair ) msg.payload;
            this.playPlayer
            (
              ( Player ) pres.first,
              ( ( Long ) pres.second ).longValue()
            );
            break;
          case -1:
            exit = true;
            break;
        }
      }
    }
    else if( Thread.currentThread().equals( this.prepThread ) )
    {
      boolean exit = false;
      QueueItem msg;
      // Collects chunk bytes across loop iterations; it is reset only after a player has been
      // attempted.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      TimedData data;

      while( !exit )
      {
        msg = null;
        data = null;

        synchronized( this.prepQueue )
        {
          while( 0 == this.prepQueue.size() )
          {
            try
            {
              this.prepQueue.wait();
            }
            catch( Exception e ) {}
          }

          msg = ( QueueItem ) this.prepQueue.firstElement();
          this.prepQueue.removeElementAt( 0 );
          RemoteLogger.log( "AudioRenderer removed msg [" + String.valueOf( msg.type ) + "] from preparation thread queue, count: " + this.prepQueue.size() );
        }

        switch( msg.type )
        {
          case 0:
            data = ( TimedData ) msg.payload;
            // message received
            try
            {
              // aggregate data
              baos.write( data.data ); 
            }
            catch( Exception e ) {}
            // Example: chunks of 3000 bytes leave 3000 and then 6000 buffered and continue; the
            // third brings 9000, which is prepared as one chunk.
            if( baos.size() < 8000 )
            {
              // keep aggregating data until at least 8000 bytes are buffered
              continue;
            }

            // enough data was aggregated, create a prefetched player and queue it for playback
            this.createAndPrefetch
            (
              new TimedData( baos.toByteArray(), data.type, data.timestamp )
            );
            // Also reached when createAndPrefetch failed, so a bad chunk's bytes are dropped
            // rather than retried.
            baos.reset();
            break;
          case -1:
            exit = true;
            break;
        }
      }
    }
  }

  private
  final static
  class QueueItem
  {
    /**
     * 0 for data and -1 for exit; any other value is dequeued and ignored by both loops.
     */
    public int type;
    public Object payload;

    QueueItem( int type, Object payload )
    {
      this.type = type;
      this.payload = payload;
    }

    public
    final
    String toString()
    {
      if( null == this.payload )
      {
        return String.valueOf( this.type );
      }
      return String.valueOf( this.type ) + ": " + this.payload.toString();
    }
  }

  private
  static
  void
  playPlayer( Player player, long duration )
  {
    try
    {
      VolumeControl vc = null;
      // The volume is applied only if the player offers a VolumeControl; otherwise it plays at its
      // default level.
      if( ( vc = ( VolumeControl ) player.getControl( "VolumeControl" ) ) != null )
      {
        vc.setLevel( LiveStreamSettings.getVolume() );
      }
      long start = System.currentTimeMillis();
      player.start();
      long finish = System.currentTimeMillis();
      RemoteLogger.log( "player started: " + String.valueOf( finish - start ) + "ms, " + "expected duration: " + duration + "ms" );
      // the chunk plays out before its player is closed and the next one starts
      Thread.sleep( duration );
    }
    catch( Exception e )
    {
      RemoteLogger.log( e.getMessage() );
    }
    // Outside the try, so the player is closed even when start or sleep throws; the next queued
    // player starts only after this returns.
    player.close();
    RemoteLogger.log( "player stopped" );
  }

  private
  void
  createAndPrefetch( TimedData data )
  {
    // decode
    // create player
    // prefetch player, if successful add to queue
    try
    {
      byte[] bytes = null;

      // Type 3 is decoded with MulawCodec, type 4 is used as is, and any other type yields null,
      // so the chunk is dropped.
      switch( data.type )
      {
        case 3:
          bytes = this.decoder.decode( data.data );
          break;
        case 4:
          bytes = data.data;
          break;
      }
      if( null == bytes ) return;

      // add wav header
      byte[] fb = new byte[ this.wavHeader.length + bytes.length ];
      // The stream handed to the player is the header bytes followed by the sample bytes.
      System.arraycopy( this.wavHeader, 0, fb, 0, this.wavHeader.length );
      System.arraycopy( bytes, 0, fb, this.wavHeader.length, bytes.length );

      long t0 = System.currentTimeMillis();
      Player player = Manager.createPlayer(
        new ByteArrayInputStream( fb ),
        "audio/x-wav"
      );
      long t1 = System.currentTimeMillis();
      // Realize and prefetch run here on the preparation thread so the playback thread only has to
      // call start(); an exception at any step is logged and nothing is queued.
      player.realize();
      long t2 = System.currentTimeMillis();
      player.prefetch();
      long t3 = System.currentTimeMillis();
      RemoteLogger.log( "player created: " + String.valueOf( t1 - t0 ) + "ms, realized: " + String.valueOf( t2 - t1 ) + "ms, prefetched: " + String.valueOf( t3 - t2 ) + "ms" );

      synchronized( this.playbackQueue )
      {
        // 8 kHz 16-bit mono PCM plays 16 bytes per millisecond
        this.playbackQueue.addElement( new QueueItem( 0, new Pair( player, new Long( bytes.length / 16 ) ) ) );
        RemoteLogger.log( "AudioRenderer: added msg [EXIT] to playback thread queue, count: " + this.playbackQueue.size() );
        try
        {
          this.playbackQueue.notify();
        }
        catch( Exception e ) {}
      }
    }
    catch( Exception e )
    {
      RemoteLogger.log( e.getMessage() );
    }
  }

}
