/*
 * Handles media sessions on a connection: handle routes incoming packets by id, and
 * sendWithTimeout sends outgoing requests by type, blocking for a reply only when one is expected.
 * Requests are registered in pendingRequests by type; the authentication reply removes the one
 * under key 0, fills its payload, marks it completed and wakes the waiting thread. Incoming media
 * fragments are reassembled by one StreamBuffer per flags value before being dispatched as events.
 */
package unnamed;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * Connection processor specialized for handling media streams
 *
 */
public class StreamConnection extends ConnectionHandler {
  /**
   * One StreamBuffer per frame flags value, created when the first fragment with that value
   * arrives.
   */
  private Hashtable assemblers = new Hashtable();

  public StreamConnection(EventListener listener) {
    super(listener);
  }
  
  /**
   * Waits 500 ms between sending the end message and closing; any exception, including an
   * interrupted sleep, is swallowed.
   */
  public void disconnect() {
    try {
      if(null!=connection) {
        send(new EndOfVideoSessionMessage(orig));
        Thread.sleep(500);
        close();
      }
    }
    catch(Exception e) {

    }
  }

  public final void handle(DispatchRecord dispatch) {
    Packet p = dispatch.message;
    if(null!=p) {
      switch(p.id) {
        //  a reply to an authentication request
        case 216:
          // Key 0 matches the type under which the authentication request is registered in
          // sendWithTimeout.
          ServiceMessage req = (ServiceMessage)pendingRequests.remove(new Integer(0));
          if(null!=req) {
            AuthenticationResp resp = (AuthenticationResp)p;
            req.markCompleted();
            req.payload = new StatusDetail(resp.code, resp.text);
            // Payload and completion are set before waking, so the thread waiting in
            // sendWithTimeout sees them when it resumes.
            wakeWaiter(req);
          }
          break;
        //  raw media stream data received
        case 219:
          MobileMediaFrame frame = (MobileMediaFrame)p;
          StreamBuffer assembler = (StreamBuffer)assemblers.get(new Byte(frame.flags));
          if(null==assembler) {
            assembler = new StreamBuffer(this, frame.flags);
            assemblers.put(new Byte(frame.flags), assembler);
          }
          // Null until every fragment of a frame has arrived.
          TimedData data = assembler.accept(frame);
          if(null!=data) {
            dispatchEvent(new QueuedEvent(this, 4, data));
          }
          break;
        //  a text message received
        case 221:
          dispatchEvent(new QueuedEvent(this, 4, ((TextMessage)p).settings));
          break;
        //  video session initiation response received
        case 302: {
          CamConnResp resp = (CamConnResp)p;
          // The dispatched value is a Pair of the success flag and the server message.
          dispatchEvent(new QueuedEvent(this, 4, new Pair(new Boolean(resp.success), resp.message)));
          break;
        }
      }
    }
  }

  /**
   * Only type 0 waits for a reply; every other listed type sets wait to false. For an unlisted
   * type nothing is sent, false is returned and the entry stays in pendingRequests.
   */
  public boolean sendWithTimeout(ServiceMessage request, int timeout) {
    boolean result = false, wait = true;

    // Sending and waiting both happen while holding lock, so another call on this connection
    // blocks until this one returns; request.wait releases only the request's monitor.
    synchronized(lock) {
      pendingRequests.put(new Integer(request.type), request);

      //  send the request over the network
      switch(request.type) {
        case 0:
          // The Pair carries a String first and the LoginRecord second; the credentials are kept
          // on the connection.
          credentials = (LoginRecord)((Pair)request.payload).second;
          result = send(new AuthenticationRequest(orig, (LoginRecord)((Pair)request.payload).second, (String)((Pair)request.payload).first)); 
          break;
        case 4:
          wait = false;
          result = send(new AddressInfoResp(orig, localAddress, (StreamSettings)request.payload));
          break;
        case 6:
          wait = false;
          AuthInfo ai = (AuthInfo)request.payload;
          if(this.connection instanceof UdpCommHandler) {
            // Over UDP the size passed is the nominal datagram size less 16; other transports pass
            // 0xffff.
            result = send(new SessionMessage(orig, ((UdpCommHandler)this.connection).getNominalDatagramSize()-13-3, ai.key, ai.name, ai.audioEnabled));
          }
          else
            result = send(new SessionMessage(orig, 0xffff, ai.key, ai.name, ai.audioEnabled));
          break;
        case 7:
          wait = false;
          result = send(new FrameAck(orig));
          break;
        case 14:
          wait = false;
          SessionRequest r = (SessionRequest)request.payload;
          result = send(new CamAuthReq(orig, r.key, r.name, r.endpoint));
          break;
        //  outgoing stream data
        case 16:
          wait = false;
          TimedData td = (TimedData)request.payload;
          //  fragment large frames - this is intended to not exceed datagram size if in UDP mode
          if(this.connection instanceof UdpCommHandler) {
            int maxSize = ((UdpCommHandler)this.connection).getNominalDatagramSize()-13-3;
            // Rounds up: 2500 bytes with maxSize 1000 gives 3 fragments of 1000, 1000 and 500,
            // numbered 1 to 3.
            int minors = (td.data.length/maxSize)+((td.data.length%maxSize)>0 ? 1 : 0);
            int offset = 0, minor = 0;
            while(offset<td.data.length) {
              minor++;
              int pl = Math.min(maxSize, td.data.length-offset);
              MobileMediaFrame fragment = new MobileMediaFrame(orig, td.timestamp, (byte)minor, (byte)minors, td.type, td.data, offset, pl);
              result = send(fragment);
              offset += pl;
              //  packet flow failure means that it's useless to try to send further; we're done
              if(!result)
                break;
            }
          }
          else {
            MobileMediaFrame fragment = new MobileMediaFrame(orig, td.timestamp, (byte)1, (byte)1, td.type, td.data);
            result = send(fragment);
          }
          break;
      }

      // Requests that expect no reply are removed at once, so pendingRequests keeps only those
      // awaiting an answer.
      if(!wait)
        pendingRequests.remove(new Integer(request.type));

      if(result && wait) {
        result = false;
        synchronized(request) {
          try {
            long st = Calendar.getInstance().getTime().getTime();
            // A request completed before this point skips the wait; a timeout of 0 would wait
            // indefinitely.
            if(!request.completed)
              request.wait(timeout);
            long et = Calendar.getInstance().getTime().getTime();
            // The outcome equals request.completed; the elapsed time does not change it.
            result = request.completed || ((et-st)<timeout && request.completed);
          }
          catch(Exception e) {
          }
        }
      }
    }

    return result;
  }
}
