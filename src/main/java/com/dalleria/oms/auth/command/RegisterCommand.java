/*
 * Encodes and decodes a registration command as a TLV message: an outer tag and 2-byte payload
 * length wrapping a sub-command byte, an optional user ID, challenge, appId, a 2-byte version, a
 * public key and optional extension data, in that fixed order. serialize first asks getSize for
 * the exact buffer length, and getSize runs validate so that mandatory fields are non-null before
 * their lengths are read. The static parse reads the same layout in the same order and fills a new
 * instance through the setters. Both directions turn out-of-range buffer access into TlvException.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.db.AuthenticatorState;
import com.dalleria.oms.auth.utility.crypto.SocketClient;

import java.util.Arrays;

/**
 *  This class is the TLV-encoded Register command.
 */
public class RegisterCommand {
    /**
     * Log tag passed as the first argument to every OnePassLogger call in this class.
     */
    private static final String productLow = "RegisterCmd";

    /**
     * Mandatory; validate rejects null, and getSize and serialize read its length only after that
     * check.
     */
    private byte[] challenge;

    /**
     * Optional; when null, both getSize and serialize leave out the whole tag, length and value
     * block for it.
     */
    private byte[] userId;
    /**
     * Optional; parse leaves it null when the message ends right after the public key.
     */
    private byte[] extensionData;

    /**
     * Boxed so that null can mean unset, which validate rejects; it is always encoded as exactly 2
     * value bytes.
     */
    private Short version;
    /**
     * Boxed for the same null check in validate; serialize stores it as the single value byte of
     * the first inner field.
     */
    private Byte subCommand;
    private byte[] appId;
    private byte[] publicKey;

    /**
     * Every tag and length field in this format is 2 bytes wide; the size constants below repeat
     * that per field.
     */
    private static final short PAYLOAD_LENGTH_FIELD_SIZE = 2;
    private static final short TAG_FIELD_SIZE = 2;

    private static final short SUB_COMMAND_TAG_FIELD_SIZE = 2;
    private static final short SUB_COMMAND_LENGTH_FIELD_SIZE = 2;
    private static final short VALUE_FIELD_SIZE = 1;
    /**
     * 2 tag bytes plus 2 length bytes plus 1 value byte, so the sub-command block always takes 5
     * bytes.
     */
    private static final short SUB_COMMAND_FIELD_SIZE = SUB_COMMAND_TAG_FIELD_SIZE
            + SUB_COMMAND_LENGTH_FIELD_SIZE + VALUE_FIELD_SIZE;

    private static final short USER_ID_TAG_FIELD_SIZE = 2;
    private static final short USER_ID_LENGTH_FIELD_SIZE = 2;

    private static final short CHALLENGE_TAG_FIELD_SIZE = 2;
    private static final short CHALLENGE_LENGTH_FIELD_SIZE = 2;
    private static final short APP_ID_TAG_FIELD_SIZE = 2;
    private static final short APP_ID_LENGTH_FIELD_SIZE = 2;

    private static final short VERSION_TAG_FIELD_SIZE = 2;
    private static final short VERSION_LENGTH_FIELD_SIZE = 2;

    private static final short PUBLIC_KEY_TAG_FIELD_SIZE = 2;
    private static final short PUBLIC_KEY_LENGTH_FIELD_SIZE = 2;

    private static final short EXTENSION_TAG_FIELD_SIZE = 2;
    private static final short EXTENSION_LENGTH_FIELD_SIZE = 2;

    /**
     * Tag values written by serialize and required by parse; the sub-command block uses the AAID
     * tag, and the appId block uses the key-handle tag.
     */
    private static final short TAG_UAFV1_REG_CMD = 0x3402;
    private static final short TAG_UAFV1_REG_CHALLENGE = (short) 0x2e0a;
    private static final short TAG_UAFV1_REG_USERNAME = (short) 0x2804;
    private static final short TAG_UAFV1_REGISTERED_KEYHANDLE = (short) 0x2806;
    private static final short TAG_UAFV1_AAID = (short) 0x280d;
    private static final short TAG_UAFV1_AUTH_PUBLIC_KEY = (short) 0x2805;
    private static final short TAG_UAFV1_UAF_PROTOCOL_VERSION = (short) 0x2807;
    private static final short TAG_UAFV1_EXTENSION = (short) 0x2803;

    /**
     * Total encoded length, header included, which serialize uses both to size its buffer and to
     * check its final write position.
     */
    public short getSize() throws TlvException {
        OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));

        try {
            // Runs first so that challenge, appId and publicKey are known to be non-null before
            // their lengths are read below; the exception is logged and rethrown unchanged.
            validate();
        } catch (TlvException ex) {
            OnePassLogger.e(productLow, AuthenticatorState.decode(""), SocketClient.xorString("") + ex.getMessage());
            OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
            throw ex;
        }

        // The 4-byte outer header is counted apart from the value bytes. Example with no userId or
        // extension, a 32-byte challenge, 10-byte appId and 65-byte key: value = 5 + 36 + 14 + 6 +
        // 69 = 130, and the total is 134.
        short tlvLength = TAG_FIELD_SIZE + PAYLOAD_LENGTH_FIELD_SIZE;
        short valueLength = SUB_COMMAND_FIELD_SIZE;
        // Each optional block adds 4 header bytes plus its data only when present, mirroring the
        // checks in serialize.
        if (userId != null) {
            valueLength += USER_ID_TAG_FIELD_SIZE + USER_ID_LENGTH_FIELD_SIZE
                    + (short) userId.length;
        }
        valueLength += CHALLENGE_TAG_FIELD_SIZE + CHALLENGE_LENGTH_FIELD_SIZE
                + (short) challenge.length;
        valueLength += APP_ID_TAG_FIELD_SIZE + APP_ID_LENGTH_FIELD_SIZE + (short) appId.length;
        // The version value is a fixed 2 bytes, matching the fixed length that serialize writes.
        valueLength += VERSION_TAG_FIELD_SIZE + VERSION_LENGTH_FIELD_SIZE + 2;
        valueLength += PUBLIC_KEY_TAG_FIELD_SIZE + PUBLIC_KEY_LENGTH_FIELD_SIZE
                + (short) publicKey.length;
        if (extensionData != null) {
            valueLength += EXTENSION_TAG_FIELD_SIZE + EXTENSION_LENGTH_FIELD_SIZE
                    + (short) extensionData.length;
        }

        // Compound assignment narrows each sum to short, so the arithmetic stays in 16 bits
        // throughout.
        short length = (short) (tlvLength + valueLength);
        OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));

        return length;
    }

    /**
     * Checks the mandatory fields in a fixed order (sub-command, challenge, appId, version and its
     * value, public key) and throws on the first failure; it returns true otherwise and never
     * inspects userId or extensionData.
     */
    boolean validate() throws TlvException {
        OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
        // A missing sub-command is caught here, before getSize or serialize would unbox it.
        if (subCommand == null) {
            OnePassLogger.e(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
            OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
            throw new TlvException(AuthenticatorState.decode(""));
        }

        if (challenge == null) {
            OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
            OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
            throw new TlvException(SocketClient.xorString(""));
        }

        // Mandatory, like challenge, because getSize reads appId.length without a null guard.
        if (appId == null) {
            OnePassLogger.e(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
            OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
            throw new TlvException(AuthenticatorState.decode(""));
        }

        if (version == null) {
            OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
            OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
            throw new TlvException(SocketClient.xorString(""));
        }

        // only two protocol versions are accepted
        if (version.shortValue() != 15879 && version.shortValue() != 15880) {
            // Any other version value stops validation here, so the public key check below is not
            // reached.
            OnePassLogger.e(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
            OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
            throw new TlvException(AuthenticatorState.decode(""));
        }

        // Last mandatory check; on success the method returns true.
        if (publicKey == null) {
            OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
            OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
            throw new TlvException(SocketClient.xorString(""));
        }

        OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));

        return true;
    }

    /**
     * This method returns a byte array.
     * @return byte [ ]
     * @throws TlvException  Mandatory field is not available.
     */
    public byte[] serialize() throws TlvException {
        // The write offset advances by exactly the size of each piece written, so after the last
        // block it should equal getSize.
        OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
        int pos = 0;

        try {
            // May throw TlvException from validate, which this method passes on without wrapping,
            // since only index errors are caught below.
            short totalLength = getSize();
            // The buffer is sized once up front; any write past its end becomes an
            // IndexOutOfBoundsException, handled at the end of the method.
            byte[] responseBuffer = new byte[totalLength];
            ByteReader.writeShort(TAG_UAFV1_REG_CMD, responseBuffer, pos);
            pos += TAG_FIELD_SIZE;
            // The outer length counts only the bytes after the 4-byte header; in the 134-byte
            // example it is 130.
            ByteReader.writeLength((short) (totalLength - TAG_FIELD_SIZE - PAYLOAD_LENGTH_FIELD_SIZE),
                                  responseBuffer, pos);
            pos += PAYLOAD_LENGTH_FIELD_SIZE;

            // write subCommand field            
            ByteReader.writeShort(TAG_UAFV1_AAID, responseBuffer, pos);
            // The sub-command block has a fixed value length of 1, so no array length is involved
            // here.
            pos += SUB_COMMAND_TAG_FIELD_SIZE;
            ByteReader.writeLength((short) VALUE_FIELD_SIZE, responseBuffer, pos);
            pos += SUB_COMMAND_LENGTH_FIELD_SIZE;
            // The Byte is unboxed into the buffer; validate has already ensured it is non-null.
            responseBuffer[pos] = subCommand;
            pos += VALUE_FIELD_SIZE;

            // write userId field
            if (userId != null) {
                // Written between the sub-command and the challenge, which is the only position
                // where parse looks for it.
                ByteReader.writeShort(TAG_UAFV1_REG_USERNAME, responseBuffer, pos);
                pos += USER_ID_TAG_FIELD_SIZE;
                ByteReader.writeLength((short) userId.length, responseBuffer, pos);
                pos += USER_ID_LENGTH_FIELD_SIZE;
                ByteReader.writeBytes(userId, responseBuffer, pos);
                pos += userId.length;
            }

            // write challenge field
            ByteReader.writeShort(TAG_UAFV1_REG_CHALLENGE, responseBuffer, pos);
            pos += CHALLENGE_TAG_FIELD_SIZE;
            ByteReader.writeLength((short) challenge.length, responseBuffer, pos);
            pos += CHALLENGE_LENGTH_FIELD_SIZE;
            ByteReader.writeBytes(challenge, responseBuffer, pos);
            pos += challenge.length;

            // write appId field
            ByteReader.writeShort(TAG_UAFV1_REGISTERED_KEYHANDLE, responseBuffer, pos);
            pos += APP_ID_TAG_FIELD_SIZE;
            ByteReader.writeLength((short) appId.length, responseBuffer, pos);
            pos += APP_ID_LENGTH_FIELD_SIZE;
            ByteReader.writeBytes(appId, responseBuffer, pos);
            pos += appId.length;

            // write version field
            ByteReader.writeShort(TAG_UAFV1_UAF_PROTOCOL_VERSION, responseBuffer, pos);
            pos += VERSION_TAG_FIELD_SIZE;
            // The version length field is always 2, independent of the stored value.
            ByteReader.writeLength((short) 2, responseBuffer, pos);
            pos += VERSION_LENGTH_FIELD_SIZE;
            // Writes the version's two bytes, the same width that getSize counted.
            ByteReader.writeShortValue(version, responseBuffer, pos);
            pos += 2;

            // write publickey field
            ByteReader.writeShort(TAG_UAFV1_AUTH_PUBLIC_KEY, responseBuffer, pos);
            pos += PUBLIC_KEY_TAG_FIELD_SIZE;
            ByteReader.writeLength((short) publicKey.length, responseBuffer, pos);
            pos += PUBLIC_KEY_LENGTH_FIELD_SIZE;
            ByteReader.writeBytes(publicKey, responseBuffer, pos);
            pos += publicKey.length;

            // write extension data field
            if (extensionData != null) {
                ByteReader.writeShort(TAG_UAFV1_EXTENSION, responseBuffer, pos);
                pos += EXTENSION_TAG_FIELD_SIZE;
                ByteReader.writeLength((short) extensionData.length, responseBuffer,
                                      pos);
                pos += EXTENSION_LENGTH_FIELD_SIZE;
                ByteReader.writeBytes(extensionData, responseBuffer, pos);
                pos += extensionData.length;
            }

            // Catches any mismatch between the sizes counted in getSize and the bytes actually
            // written, instead of returning a buffer with unwritten trailing bytes.
            if (pos != totalLength) {
                OnePassLogger.e(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
                OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
                throw new TlvException(AuthenticatorState.decode(""));
            }

            OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
            return responseBuffer;
        } catch (IndexOutOfBoundsException ex) {
            // Out-of-range writes are logged and rethrown as TlvException, so callers only ever
            // see that exception type.
            OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode("") + ex.getMessage());
            OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
            OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
            throw new TlvException(SocketClient.xorString(""));
        }
    }

    /**
     * This method returns a byte array.
     * @return byte[]
     */
    public byte[] getUserId() {
        // Returns the stored array reference itself, as do the other array getters below.
        return userId;
    }

    /**
     * This method returns a short value.
     * @return short
     */
    public Short getVersion() {
        return version;
    }

    /**
     * This method returns a byte value.
     * @return byte
     */
    public Byte getSubCommand() {
        return subCommand;
    }

    /**
     * This method returns a byte array.
     * @return byte[]
     */
    public byte[] getChallenge() {
        return challenge;
    }

    /**
     * This method type returns a byte array.
     * @return byte[]
     */
    public byte[] getPublicKey() {
        return publicKey;
    }

    /**
     * This method return a short value.
     * @return short
     */
    public short getPayloadLength() {
        OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
        // Sums each present array's length plus a fixed overhead (2 for challenge, public key and
        // appId, 4 for extension and userId); the sub-command and version add nothing. Example:
        // challenge 32, key 65, appId 10, nothing else gives 34 + 67 + 12 = 113.
        int payloadLength = 0;
        if (challenge != null) {
            payloadLength += challenge.length + 2;
        }
        if (publicKey != null) {
            payloadLength += publicKey.length + 2;
        }
        if (appId != null) {
            payloadLength += appId.length + 2;
        }
        if (extensionData != null) {
            payloadLength += extensionData.length + 4;
        }
        if (userId != null) {
            payloadLength += userId.length + 4;
        }
        OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));

        // The int total is cast down to short on return.
        return (short) payloadLength;
    }

    /**
     * This method returns a byte array.
     * @return byte[]
     */
    public byte[] getAppId() {
        return appId;
    }

    /**
     * This method returns a extension data.
     * @return byte[]
     */
    public byte[] getExtensionData() {
        return extensionData;
    }

    /**
     * This parser parses a TLV message and returns a RegisterCommand object.
     * @param message a TLV message
     * @return RegisterCommand
     * @throws TlvException  Mandatory field is not available.
     */
    public static RegisterCommand parse(byte[] message) throws TlvException {
        // Reads the fields strictly in serialize's order and fails on the first unexpected tag;
        // only the user ID and extension blocks may be absent.
        OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));

        try {
            RegisterCommand resultRegisterCommand = new RegisterCommand();
            int pos = 0;
            // Null is rejected with a TlvException that carries no message, before any read is
            // attempted.
            if (message == null) {
                OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                throw new TlvException();
            }

            // read tag
            short tag = ByteReader.readShort(message, pos);
            // The first two bytes must carry the register-command tag, or parsing stops.
            if (tag != TAG_UAFV1_REG_CMD) {
                OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                throw new TlvException(SocketClient.xorString(""));
            }

            // read payload length
            pos += TAG_FIELD_SIZE;
            // The outer length is read unsigned, unlike the signed reads of the inner lengths
            // below.
            int payloadLength = ByteReader.readUnsignedShort(message, pos);
            pos += PAYLOAD_LENGTH_FIELD_SIZE;
            // The declared payload plus the 4-byte header must equal the whole array, so trailing
            // or missing bytes are rejected before any field is read; a 134-byte message must
            // declare 130.
            if (payloadLength + TAG_FIELD_SIZE + PAYLOAD_LENGTH_FIELD_SIZE != message.length) {
                OnePassLogger.e(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
                OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
                throw new TlvException(AuthenticatorState.decode(""));
            }
            
            // read sub command field            
            tag = ByteReader.readShort(message, pos);
            // The first inner block must carry the same AAID tag that serialize writes for the
            // sub-command.
            if (tag != TAG_UAFV1_AAID) {
                OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                throw new TlvException(SocketClient.xorString(""));
            }
            pos += SUB_COMMAND_TAG_FIELD_SIZE;
            short length = ByteReader.readShort(message, pos);
            pos += SUB_COMMAND_LENGTH_FIELD_SIZE;
            // Only a value length of exactly 1 is accepted for the sub-command.
            if (length != VALUE_FIELD_SIZE) {
                OnePassLogger.e(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
                OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
                throw new TlvException(AuthenticatorState.decode(""));
            }
            // An array index past the end throws ArrayIndexOutOfBoundsException, which the catch
            // below converts to TlvException.
            resultRegisterCommand.setSubCommand(message[pos]);
            pos += VALUE_FIELD_SIZE;

            // read Username field
            tag = ByteReader.readShort(message, pos);
            // The offset moves past this tag before it is known which field it is, so both
            // branches below leave pos pointing at a length field.
            pos += USER_ID_TAG_FIELD_SIZE;
            // Only when the tag is the username tag is a user ID read; otherwise the tag already
            // read is reused for the challenge check.
            if (tag == TAG_UAFV1_REG_USERNAME) {
                length = ByteReader.readShort(message, pos);
                pos += USER_ID_LENGTH_FIELD_SIZE;
                resultRegisterCommand.setUserId(ByteReader
                        .readBytes(message, pos, length));
                pos += length;

                // Reads the next tag for the challenge check and advances past it, matching the
                // state of the path without a user ID.
                tag = ByteReader.readShort(message, pos);
                pos += CHALLENGE_TAG_FIELD_SIZE;
            }

            // read challenge field
            if (tag != TAG_UAFV1_REG_CHALLENGE) {
                OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                throw new TlvException(SocketClient.xorString(""));
            }
            // No tag skip here, because pos already points past the challenge tag on both paths
            // above.
            length = ByteReader.readShort(message, pos);
            pos += CHALLENGE_LENGTH_FIELD_SIZE;
            resultRegisterCommand.setChallenge(ByteReader.readBytes(
                    message, pos, length));
            pos += length;

            // read appId field
            tag = ByteReader.readShort(message, pos);
            // After the challenge, the key-handle tag must follow; serialize writes it for the
            // appId.
            if (tag != TAG_UAFV1_REGISTERED_KEYHANDLE) {
                OnePassLogger.e(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
                OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
                throw new TlvException(AuthenticatorState.decode(""));
            }
            // Uses the challenge tag size constant, which has the same value of 2 as the appId
            // one.
            pos += CHALLENGE_TAG_FIELD_SIZE;
            length = ByteReader.readShort(message, pos);
            pos += APP_ID_LENGTH_FIELD_SIZE;
            resultRegisterCommand.setAppId(ByteReader.readBytes(message,
                    pos, length));
            pos += length;

            // read version field
            tag = ByteReader.readShort(message, pos);
            if (tag != TAG_UAFV1_UAF_PROTOCOL_VERSION) {
                OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                throw new TlvException(SocketClient.xorString(""));
            }
            pos += VERSION_TAG_FIELD_SIZE;
            length = ByteReader.readShort(message, pos);
            pos += VERSION_LENGTH_FIELD_SIZE;
            // The version is read from the current offset as a two-byte value.
            resultRegisterCommand.setVersion(ByteReader.readShortValue(message, pos));
            // Advances by the declared length field rather than a fixed 2, so the next tag is read
            // from wherever that length points.
            pos += length;

            // read publickey field
            tag = ByteReader.readShort(message, pos);
            if (tag != TAG_UAFV1_AUTH_PUBLIC_KEY) {
                OnePassLogger.e(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
                OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
                throw new TlvException(AuthenticatorState.decode(""));
            }
            pos += PUBLIC_KEY_TAG_FIELD_SIZE;
            length = ByteReader.readShort(message, pos);
            pos += PUBLIC_KEY_LENGTH_FIELD_SIZE;
            resultRegisterCommand.setPublicKey(ByteReader.readBytes(
                    message, pos, length));
            pos += length;

            // if data is end
            if (pos == message.length) {
                // Ending exactly after the public key is valid: the extension stays null and the
                // command is returned.
                OnePassLogger.w(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                // Sets the extension to null explicitly, matching the absent case that getSize and
                // serialize skip.
                resultRegisterCommand.setExtensionData(null);
                OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                return resultRegisterCommand;
            } 
            
            // read extension data field
            tag = ByteReader.readShort(message, pos);
            // Any bytes left after the public key must form an extension block; any other tag is
            // rejected.
            if (tag != TAG_UAFV1_EXTENSION) {
                OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
                throw new TlvException(SocketClient.xorString(""));
            }
            pos += EXTENSION_TAG_FIELD_SIZE;
            length = ByteReader.readShort(message, pos);
            pos += EXTENSION_LENGTH_FIELD_SIZE;
            resultRegisterCommand.setExtensionData(ByteReader.readBytes(
                    message, pos, length));
            pos += length;

            // After the extension the data must end exactly; no further blocks are accepted.
            if (pos != message.length) {
                OnePassLogger.e(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
                OnePassLogger.d(productLow, AuthenticatorState.decode(""), SocketClient.xorString(""));
                throw new TlvException(AuthenticatorState.decode(""));
            }

            OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
            return resultRegisterCommand;
        } catch (IndexOutOfBoundsException e) {
            // Reads past the end of the message, from ByteReader or direct indexing, are logged
            // and rethrown as TlvException.
            OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode("") + e.getMessage());
            OnePassLogger.e(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
            OnePassLogger.d(productLow, SocketClient.xorString(""), AuthenticatorState.decode(""));
            throw new TlvException(SocketClient.xorString(""));
        }
    }

    /**
     * This method sets a byte array.
     * @param userId userId
     */
    public void setUserId(byte[] userId) {
        // The setters store the given reference without checks; nulls are rejected only later, in
        // validate.
        this.userId = userId;
    }

    /**
     * This method sets a short value.
     * @param version version
     */
    public void setVersion(Short version) {
        this.version = version;
    }

    /**
     * This method sets a byte value.
     * @param subCommand sub command
     */
    public void setSubCommand(Byte subCommand) {
        this.subCommand = subCommand;
    }

    /**
     * This method sets a byte array.
     * @param challenge challenge
     */
    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    /**
     * This method sets a byte array.
     * @param publicKey publicKey
     */
    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * This method sets a byte array.
     * @param appId appId
     */
    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    /**
     * This method sets a byte array.
     * @param extensionData extensionData
     */
    public void setExtensionData(byte[] extensionData) {
        this.extensionData = extensionData;
    }

    @Override
    public String toString() {
        // Concatenates every field between separator strings; Arrays.toString renders a null array
        // as "null", and a null boxed field also prints as "null".
        return AuthenticatorState.decode("") + subCommand + SocketClient.xorString("")
                + Arrays.toString(challenge) + AuthenticatorState.decode("") + Arrays.toString(publicKey)
                + SocketClient.xorString("") + Arrays.toString(appId) + AuthenticatorState.decode("") + Arrays.toString(extensionData)
                + SocketClient.xorString("") + Arrays.toString(userId) + AuthenticatorState.decode("") + version + SocketClient.xorString("");
    }
}
