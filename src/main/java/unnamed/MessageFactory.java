package unnamed;

/**
 * Turns raw bytes into the concrete packet class chosen by its id.
 */
public final class MessageFactory {
    /**
     * Returns null for an id not listed here or when the chosen class fails to parse. Each
     * constructor parses the data itself and sets parsed. Only instances with parsed set are
     * returned, so callers never receive a half-read packet.
     */
    public static Packet createMessage(byte[] data) {
        Packet result = null;
        // Ids are not contiguous; any gap, e.g. 224 to 226, 229 or 230, matches no case and yields
        // null. A new packet type needs its own case here with the same parsed check, or it will
        // never be produced.
        switch (Packet.readId(data)) {
            case 1: {
                PingPacket m = new PingPacket(data);
                if (m.parsed) result = m;
            } break;
            case 2: {
                PingReplyMessage m = new PingReplyMessage(data);
                if (m.parsed) result = m;
            } break;
            case 3: {
                ConnectRequest m = new ConnectRequest(data);
                if (m.parsed) result = m;
            } break;
            case 78: {
                CamConnRequest m = new CamConnRequest(data);
                if (m.parsed) result = m;
            } break;
            case 79: {
                ViewerConnRequest m = new ViewerConnRequest(data);
                if (m.parsed) result = m;
            } break;
            case 80: {
                DeviceInfoPacket m = new DeviceInfoPacket(data);
                if (m.parsed) result = m;
            } break;
            case 81: {
                OnRegisterMessage m = new OnRegisterMessage(data);
                if (m.parsed) result = m;
            } break;
            case 85: {
                OnlineModeMessage m = new OnlineModeMessage(data);
                if (m.parsed) result = m;
            } break;
            case 89: {
                ExternalIpRequestPacket m = new ExternalIpRequestPacket(data);
                if (m.parsed) result = m;
            } break;
            case 94: {
                AddressMessage m = new AddressMessage(data);
                if (m.parsed) result = m;
            } break;
            case 212: {
                AddressedIdentityReq m = new AddressedIdentityReq(data);
                if (m.parsed) result = m;
            } break;
            case 213: {
                SessionMessage m = new SessionMessage(data);
                if (m.parsed) result = m;
            } break;
            case 214: {
                CamStatusNotification2 m = new CamStatusNotification2(data);
                if (m.parsed) result = m;
            } break;
            case 215: {
                MobileAuthFallback m = new MobileAuthFallback(data);
                if (m.parsed) result = m;
            } break;
            case 216: {
                AuthenticationResp m = new AuthenticationResp(data);
                if (m.parsed) result = m;
            } break;
            case 217: {
                AuthenticationRequest m = new AuthenticationRequest(data);
                if (m.parsed) result = m;
            } break;
            case 218: {
                SessionPacket m = new SessionPacket(data);
                if (m.parsed) result = m;
            } break;
            case 219: {
                LoginMessage m = new LoginMessage(data);
                if (m.parsed) result = m;
            } break;
            case 220: {
                LoginRequest m = new LoginRequest(data);
                if (m.parsed) result = m;
            } break;
            case 221: {
                KeepAliveMessage m = new KeepAliveMessage(data);
                if (m.parsed) result = m;
            } break;
            case 222: {
                VersionCheckMessage m = new VersionCheckMessage(data);
                if (m.parsed) result = m;
            } break;
            case 223: {
                TextMessage m = new TextMessage(data);
                if (m.parsed) result = m;
            } break;
            case 227: {
                ViewerStartNotifyMessage m = new ViewerStartNotifyMessage(data);
                if (m.parsed) result = m;
            } break;
            case 228: {
                ViewerEndNotifyMessage m = new ViewerEndNotifyMessage(data);
                if (m.parsed) result = m;
            } break;
            case 231: {
                MobileMediaFrame m = new MobileMediaFrame(data);
                if (m.parsed) result = m;
            } break;
            case 233: {
                ResumeBroadcastMessage m = new ResumeBroadcastMessage(data);
                if (m.parsed) result = m;
            } break;
            case 235: {
                SecureMessage m = new SecureMessage(data);
                if (m.parsed) result = m;
            } break;
            case 237: {
                ChunkContainer m = new ChunkContainer(data);
                if (m.parsed) result = m;
            } break;
            case 238: {
                XmlDataReq m = new XmlDataReq(data);
                if (m.parsed) result = m;
            } break;
            case 239: {
                SessionInfoRequest m = new SessionInfoRequest(data);
                if (m.parsed) result = m;
            } break;
            case 240: {
                CredentialReq m = new CredentialReq(data);
                if (m.parsed) result = m;
            } break;
            case 243: {
                CapturedFilesInfoReq m = new CapturedFilesInfoReq(data);
                if (m.parsed) result = m;
            } break;
            case 244: {
                CapturedFilesInfoResp m = new CapturedFilesInfoResp(data);
                if (m.parsed) result = m;
            } break;
            // Ids 301 to 304 do not fit in a byte, so ids must be handled at least as shorts;
            // Packet's constructor takes a short.
            case 301: {
                LoginRequest2 m = new LoginRequest2(data);
                if (m.parsed) result = m;
            } break;
            case 302: {
                LoginChallengeReq m = new LoginChallengeReq(data);
                if (m.parsed) result = m;
            } break;
            case 303: {
                ConnectRequest2 m = new ConnectRequest2(data);
                if (m.parsed) result = m;
            } break;
            case 304: {
                SessionAuth m = new SessionAuth(data);
                if (m.parsed) result = m;
            } break;
        }
        // Null when no case matched or parsing failed.
        return result;
    }
}
