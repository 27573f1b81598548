/*
 * Turns a raw byte array into a typed Packet. It reads the id with Packet.readId and hands the
 * whole array to the class for that id. Each class parses in its constructor and reports success
 * through its parsed flag. The factory returns the object only when that flag is set. An unknown
 * id and a packet that fails to parse both yield null, so callers must check the result before
 * using it.
 */
package unnamed;

public final class MessageFactory {
    /**
     * The caller cannot tell the two null cases apart. An id such as 226, which UserInfoMessage
     * writes, has no case here and falls through to null.
     */
    public static Packet createMessage(byte[] data) {
        Packet result = null;
        // The same array, header included, goes to the constructor. A class like
        // CamStatusNotification2 reparses the header itself through Packet.parse.
        switch (Packet.readId(data)) {
            case 1: {
                PingPacket m = new PingPacket(data);
                // Success is checked through parsed rather than exceptions, because a parse like
                // CamStatusNotification2's catches its own errors, returns -1 and leaves parsed
                // false.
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
                LoginRequest2 m = new LoginRequest2(data);
                if (m.parsed) result = m;
            } break;
            case 79: {
                MobileRegistrationReq m = new MobileRegistrationReq(data);
                if (m.parsed) result = m;
            } break;
            case 80: {
                LoginMessage m = new LoginMessage(data);
                if (m.parsed) result = m;
            } break;
            case 81: {
                RegistrationResp m = new RegistrationResp(data);
                if (m.parsed) result = m;
            } break;
            case 85: {
                OnlineModeMessage m = new OnlineModeMessage(data);
                if (m.parsed) result = m;
            } break;
            case 89: {
                DeviceInfoPacket m = new DeviceInfoPacket(data);
                if (m.parsed) result = m;
            } break;
            case 94: {
                AddressMessage m = new AddressMessage(data);
                if (m.parsed) result = m;
            } break;
            case 212: {
                AuthenticationRequest m = new AuthenticationRequest(data);
                if (m.parsed) result = m;
            } break;
            case 213: {
                SessionMessage m = new SessionMessage(data);
                if (m.parsed) result = m;
            } break;
            // Id 214 is the same value CamStatusNotification2 passes to the Packet constructor
            // when it is built for sending.
            case 214: {
                CamStatusNotification2 m = new CamStatusNotification2(data);
                if (m.parsed) result = m;
            } break;
            case 215: {
                ConnectRequest2 m = new ConnectRequest2(data);
                if (m.parsed) result = m;
            } break;
            case 216: {
                AuthenticationResp m = new AuthenticationResp(data);
                if (m.parsed) result = m;
            } break;
            case 217: {
                ExternalIpRequestPacket m = new ExternalIpRequestPacket(data);
                if (m.parsed) result = m;
            } break;
            case 218: {
                SessionPacket m = new SessionPacket(data);
                if (m.parsed) result = m;
            } break;
            case 219: {
                MobileMediaFrame m = new MobileMediaFrame(data);
                if (m.parsed) result = m;
            } break;
            case 220: {
                AddressInfoResp m = new AddressInfoResp(data);
                if (m.parsed) result = m;
            } break;
            case 221: {
                TextMessage m = new TextMessage(data);
                if (m.parsed) result = m;
            } break;
            case 222: {
                AddressMsg m = new AddressMsg(data);
                if (m.parsed) result = m;
            } break;
            case 223: {
                CamStatusListMessage m = new CamStatusListMessage(data);
                if (m.parsed) result = m;
            } break;
            case 227: {
                NotificationMessage m = new NotificationMessage(data);
                if (m.parsed) result = m;
            } break;
            case 231: {
                ImageFrameMessage m = new ImageFrameMessage(data);
                if (m.parsed) result = m;
            } break;
            case 233: {
                ResumeBroadcastMessage m = new ResumeBroadcastMessage(data);
                if (m.parsed) result = m;
            } break;
            case 235: {
                CommandErrorMessage m = new CommandErrorMessage(data);
                if (m.parsed) result = m;
            } break;
            case 237: {
                MotionSettingsMsg m = new MotionSettingsMsg(data);
                if (m.parsed) result = m;
            } break;
            case 238: {
                UserNameMessage m = new UserNameMessage(data);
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
            // Ids 302 and 304 do not fit in a byte, so ids must be handled at least as shorts;
            // Packet's constructor takes a short.
            case 302: {
                CamConnResp m = new CamConnResp(data);
                if (m.parsed) result = m;
            } break;
            case 304: {
                SessionAuth m = new SessionAuth(data);
                if (m.parsed) result = m;
            } break;
        }
        // A packet type is recognized only once the switch has a case with its id. Until then its
        // bytes come back as null.
        return result;
    }
}
