package unnamed;

/**
 * Connection to the control server: sends the states' requests (ServiceMessage types) and turns
 * the server's replies and pushes into QueuedEvent kind 4 for the midlet.
 */
public class Connection extends ConnectionHandler {

  public Connection(EventListener listener) {
    super(listener);
  }

  /**
   * Routes incoming packets by id. Replies to login (0) and registration (9) complete the waiting
   * request; everything else is dispatched. Unknown ids are ignored.
   */
  public void handle(DispatchRecord dispatch) {
    Packet p = dispatch.message;
    Object payload = null;
    switch (p.id) {
      case 2:
        payload = ((PingReplyMessage)p).reply;
        break;
      case 81: {
        RegistrationResp resp = (RegistrationResp)p;
        complete(9, new Pair(new Integer(resp.code), resp.text));
        break;
      }
      case 85: {
        OnlineModeMessage m = (OnlineModeMessage)p;
        payload = new Result(m.success, m.text, m.flags);
        break;
      }
      case 89: {
        DeviceInfoPacket d = (DeviceInfoPacket)p;
        payload = new TypedValue(d.deviceId, d.flags, d.deviceName);
        break;
      }
      case 94:
        // the address the server sees; the broadcast announces it
        payload = localAddress = ((AddressMessage)p).address;
        break;
      case 214:
        payload = p;
        break;
      case 216: {
        AuthenticationResp resp = (AuthenticationResp)p;
        complete(0, new StatusDetail(resp.code, resp.text));
        break;
      }
      case 218: {
        SessionPacket s = (SessionPacket)p;
        payload = new Message(s.sessionId, s.flags, s.name);
        break;
      }
      case 221: {
        TextMessage t = (TextMessage)p;
        payload = new Result(t.flagged, t.text, t.settings);
        break;
      }
      case 223:
        payload = new Pair(new Integer(5), ((CamStatusListMessage)p).cams);
        break;
      case 227:
        payload = ((NotificationMessage)p).notification;
        break;
      case 231: {
        ImageFrameMessage f = (ImageFrameMessage)p;
        payload = new DeviceToken(f.camKey, f.timestamp, f.payload);
        break;
      }
      case 235:
        payload = ((CommandErrorMessage)p).error;
        break;
      case 238:
        payload = ((UserNameMessage)p).user;
        break;
      case 244:
        payload = new Pair(new Integer(12), ((CapturedFilesInfoResp)p).files);
        break;
    }
    if (null != payload) {
      dispatchEvent(new QueuedEvent(this, 4, payload));
    }
  }

  /**
   * Hands the reply to the request waiting under type, if any, and wakes its sender.
   */
  private void complete(int type, Object reply) {
    ServiceMessage req = (ServiceMessage)pendingRequests.remove(new Integer(type));
    if (null != req) {
      req.payload = reply;
      req.markCompleted();
      wakeWaiter(req);
    }
  }

  /**
   * Returns whether the request was sent; for types 0 and 9 also whether the reply arrived within
   * timeout ms (it is then the request's payload). Other replies arrive as events.
   */
  public boolean sendWithTimeout(ServiceMessage request, int timeout) {
    boolean result = false;
    boolean wait = (0 == request.type || 9 == request.type);

    synchronized (lock) {
      // Registered before sending so that a quick reply already finds its request.
      pendingRequests.put(new Integer(request.type), request);

      Object o = request.payload;
      switch (request.type) {
        case 0:
          credentials = (LoginRecord)((Pair)o).second;
          result = send(new AuthenticationRequest(orig, credentials, (String)((Pair)o).first));
          break;
        case 1:
          result = send(new PingPacket(orig, credentials.user, (Version)o));
          break;
        case 2: {
          SessionInfo si = (SessionInfo)o;
          result = send(new ConnectRequest2(orig, si.camId, si.key, si.statusCode, si.captured, si.isPublic));
          break;
        }
        case 3:
          result = send(new ExternalIpRequestPacket(orig));
          break;
        case 4:
          result = send(new AddressInfoResp(orig, (HostAddress)((Pair)o).first, (StreamSettings)((Pair)o).second));
          break;
        case 5:
          result = send(new AddressMsg(orig, localAddress));
          break;
        case 8: {
          NamedEntry e = (NamedEntry)o;
          result = send(new UserInfoMessage(orig, e.title, e.value, e.kind));
          break;
        }
        case 9:
          result = send(new MobileRegistrationReq(orig, (LoginRecord)((Pair)o).second, (String)((Pair)o).first));
          break;
        case 10:
          result = send(new ServerAddressResp(orig, (HostAddress)o));
          break;
        case 11: {
          SessionState ss = (SessionState)o;
          result = send(new CamSessionReq(orig, ss.camId, ss.key, ss.statusCode, ss.captured, ss.isPublic, ss.audioEnabled));
          break;
        }
        case 12:
          result = send(new CapturedFilesInfoReq(orig));
          break;
        case 15:
          result = send(new CamStatusNotification2(orig, (CamInfo)o, false));
          break;
        case 17:
          result = send(new OnlineModeMessage(orig, (ProtocolFlags)o));
          break;
        case 18: {
          CamInfo cam = (CamInfo)((Pair)o).second;
          result = send(new SessionAuth(orig, cam.key, (StreamSettings2)((Pair)o).first, cam.name));
          break;
        }
        case 20:
          result = send(new EndOfSessionMessage(orig));
          break;
      }

      // No wait when the send already failed; a reply that came first has set completed.
      if (result && wait) {
        synchronized (request) {
          try {
            if (!request.completed)
              request.wait(timeout);
          }
          catch (Exception e) {
          }
        }
        result = request.completed;
      }
      if (!wait || !result)
        pendingRequests.remove(new Integer(request.type));
    }

    return result;
  }
}
