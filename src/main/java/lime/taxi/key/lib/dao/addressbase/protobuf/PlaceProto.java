/*
 * Defines two protocol buffer message types: a place record with a required index and name plus
 * optional numeric, text and coordinate fields, and a list message that holds repeated place
 * records. Each message class reads wire bytes through a private parsing constructor reached via
 * its static PARSER, keeps values in private fields with a bit mask recording which fields were
 * present, and writes them back in field-number order with a memoized size. Mutable Builder
 * classes collect values, and buildPartial copies them into an immutable message; build also
 * rejects a place without idx or name, or a list holding such a place. The outer class's static
 * initializer builds the schema descriptor and reflection tables that getDescriptor and
 * internalGetFieldAccessorTable return.
 */
package lime.taxi.key.lib.dao.addressbase.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts only as a holder for the two message classes and the shared descriptor state; the private
 * constructor below keeps it from being instantiated.
 */
public final class PlaceProto {
  private PlaceProto() {}
  /**
   * The body is empty, so calling this adds nothing to the registry; the schema here declares no
   * extensions.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by PlacePB and its Builder, so code can read a finished message or one
   * under construction through one type. Each field has a has-method that reports presence and a
   * getter that returns the stored value, or 0, 0.0 or the empty string when the field is absent.
   * String fields also have a Bytes getter that returns the UTF-8 encoding.
   */
  public interface PlacePBOrBuilder extends
      MessageOrBuilder {

    /**
     * <code>required int32 idx = 1;</code>
     */
    boolean hasIdx();
    /**
     * <code>required int32 idx = 1;</code>
     */
    int getIdx();

    /**
     * <code>required string name = 2;</code>
     */
    boolean hasName();
    /**
     * <code>required string name = 2;</code>
     */
    String getName();
    /**
     * <code>required string name = 2;</code>
     */
    ByteString
        getNameBytes();

    /**
     * <code>optional int32 publicplacecategoryid = 3;</code>
     */
    boolean hasPublicplacecategoryid();
    /**
     * <code>optional int32 publicplacecategoryid = 3;</code>
     */
    int getPublicplacecategoryid();

    /**
     * <code>optional int32 buildingid = 4;</code>
     */
    boolean hasBuildingid();
    /**
     * <code>optional int32 buildingid = 4;</code>
     */
    int getBuildingid();

    /**
     * <code>optional string comment = 5;</code>
     */
    boolean hasComment();
    /**
     * <code>optional string comment = 5;</code>
     */
    String getComment();
    /**
     * <code>optional string comment = 5;</code>
     */
    ByteString
        getCommentBytes();

    /**
     * <code>optional double latitude = 6;</code>
     */
    boolean hasLatitude();
    /**
     * <code>optional double latitude = 6;</code>
     */
    double getLatitude();

    /**
     * <code>optional double longitude = 7;</code>
     */
    boolean hasLongitude();
    /**
     * <code>optional double longitude = 7;</code>
     */
    double getLongitude();

    /**
     * <code>optional int32 ulicaid = 8;</code>
     */
    boolean hasUlicaid();
    /**
     * <code>optional int32 ulicaid = 8;</code>
     */
    int getUlicaid();

    /**
     * <code>optional int32 cityid = 9;</code>
     */
    boolean hasCityid();
    /**
     * <code>optional int32 cityid = 9;</code>
     */
    int getCityid();

    /**
     * <code>optional string namesyn = 10;</code>
     */
    boolean hasNamesyn();
    /**
     * <code>optional string namesyn = 10;</code>
     */
    String getNamesyn();
    /**
     * <code>optional string namesyn = 10;</code>
     */
    ByteString
        getNamesynBytes();

    /**
     * <code>optional int32 displaypriority = 11;</code>
     */
    boolean hasDisplaypriority();
    /**
     * <code>optional int32 displaypriority = 11;</code>
     */
    int getDisplaypriority();
  }
  /**
   * Protobuf type {@code protobuf.PlacePB}
   */
  public static final class PlacePB extends
      GeneratedMessage implements
      PlacePBOrBuilder {
    // Use PlacePB.newBuilder() to construct.
    private PlacePB(GeneratedMessage.Builder<?> builder) {
      // The builder's field values are not copied here; buildPartial assigns them right after this
      // constructor returns. Only the unknown fields the builder kept are taken over.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the shared default instance; the boolean is ignored, and the field defaults
     * are filled by initFields in the static block at the end of the class.
     */
    private PlacePB(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty message with no presence bits set; Builder.mergeFrom compares against it by
     * identity to skip merging it.
     */
    private static final PlacePB defaultInstance;
    public static PlacePB getDefaultInstance() {
      return defaultInstance;
    }

    public PlacePB getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor behind PARSER. It reads tags until readTag returns 0 (end of input or of
     * the current length limit) or until parseUnknownField returns false for an end-group tag.
     * When a field number appears more than once, the later value overwrites the earlier one, so
     * the last occurrence wins.
     */
    private PlacePB(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Defaults are set first so that absent fields read as 0 or the empty string and never as
      // null.
      initFields();
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // Tags this message does not recognise are kept in unknownFields rather than
              // dropped, so writeTo emits them again and a round trip keeps them.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // A tag is the field number shifted left by 3, OR'd with the wire type: 8 = (1 << 3) |
            // 0, field 1 as a varint. Every case sets the field's presence bit before storing the
            // value.
            case 8: {
              bitField0_ |= 0x00000001;
              idx_ = input.readInt32();
              break;
            }
            // 18 = (2 << 3) | 2, a length-delimited field. The string is kept as raw bytes and
            // only decoded when getName is called.
            case 18: {
              bitField0_ |= 0x00000002;
              name_ = input.readBytes();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              publicplacecategoryid_ = input.readInt32();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              buildingid_ = input.readInt32();
              break;
            }
            case 42: {
              bitField0_ |= 0x00000010;
              comment_ = input.readBytes();
              break;
            }
            // 49 = (6 << 3) | 1, the fixed 64-bit wire type that carries a double; 57 for field 7
            // works the same way.
            case 49: {
              bitField0_ |= 0x00000020;
              latitude_ = input.readDouble();
              break;
            }
            case 57: {
              bitField0_ |= 0x00000040;
              longitude_ = input.readDouble();
              break;
            }
            case 64: {
              bitField0_ |= 0x00000080;
              ulicaid_ = input.readInt32();
              break;
            }
            case 72: {
              bitField0_ |= 0x00000100;
              cityid_ = input.readInt32();
              break;
            }
            // 82 = (10 << 3) | 2, length-delimited bytes for field 10, kept undecoded like the
            // other two strings.
            case 82: {
              bitField0_ |= 0x00000200;
              namesyn_ = input.readBytes();
              break;
            }
            case 88: {
              bitField0_ |= 0x00000400;
              displaypriority_ = input.readInt32();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // On malformed input, the partly filled message is attached to the exception so that
        // Builder.mergeFrom can still merge the fields read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Any other I/O error is wrapped so callers only have to handle
        // InvalidProtocolBufferException, and the partial message is attached the same way.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // The finally block runs on success and on failure alike, so unknownFields is assigned on
        // every path, including the partial message attached to a thrown exception.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the message descriptor that the outer class's static initializer set up from the
     * embedded schema.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return PlaceProto.internal_static_protobuf_PlacePB_descriptor;
    }

    /**
     * Maps this message's reflection operations to its accessor methods.
     * ensureFieldAccessorsInitialized resolves those methods from the names given in the static
     * initializer the first time it is called.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return PlaceProto.internal_static_protobuf_PlacePB_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              PlacePB.class, Builder.class);
    }

    /**
     * Entry point for all static parseFrom methods. parsePartialFrom does no required-field check,
     * while the library's parseFrom variants on AbstractParser call isInitialized afterwards and
     * throw if idx or name is missing.
     */
    public static Parser<PlacePB> PARSER =
        new AbstractParser<PlacePB>() {
      public PlacePB parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new PlacePB(input, extensionRegistry);
      }
    };

    @Override
    public Parser<PlacePB> getParserForType() {
      return PARSER;
    }

    /**
     * Presence mask: bit (n - 1) is set when field n was read or set. For example, a message
     * holding only idx and latitude has the value 0x01 | 0x20 = 0x21, and displaypriority (field
     * 11) uses 0x400.
     */
    private int bitField0_;
    public static final int IDX_FIELD_NUMBER = 1;
    private int idx_;
    /**
     * <code>required int32 idx = 1;</code>
     */
    public boolean hasIdx() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required int32 idx = 1;</code>
     */
    public int getIdx() {
      return idx_;
    }

    public static final int NAME_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString. The two getters below convert it on demand and cache
     * the converted form in this field.
     */
    private Object name_;
    /**
     * <code>required string name = 2;</code>
     */
    public boolean hasName() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required string name = 2;</code>
     */
    public String getName() {
      // Decodes the stored bytes as UTF-8. The String is cached only when the bytes are valid
      // UTF-8, so invalid input is decoded again on every call and the original bytes stay
      // available to getNameBytes and writeTo.
      Object ref = name_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          name_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string name = 2;</code>
     */
    public ByteString
        getNameBytes() {
      // Encodes a cached String back to UTF-8 and replaces the field with the bytes, so the field
      // can switch between the two forms; both forms describe the same text.
      Object ref = name_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        name_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int PUBLICPLACECATEGORYID_FIELD_NUMBER = 3;
    private int publicplacecategoryid_;
    /**
     * <code>optional int32 publicplacecategoryid = 3;</code>
     */
    public boolean hasPublicplacecategoryid() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional int32 publicplacecategoryid = 3;</code>
     */
    public int getPublicplacecategoryid() {
      return publicplacecategoryid_;
    }

    public static final int BUILDINGID_FIELD_NUMBER = 4;
    private int buildingid_;
    /**
     * <code>optional int32 buildingid = 4;</code>
     */
    public boolean hasBuildingid() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional int32 buildingid = 4;</code>
     */
    public int getBuildingid() {
      return buildingid_;
    }

    public static final int COMMENT_FIELD_NUMBER = 5;
    /**
     * Same String/ByteString dual storage as name_, with the same lazy conversion in the two
     * getters below.
     */
    private Object comment_;
    /**
     * <code>optional string comment = 5;</code>
     */
    public boolean hasComment() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional string comment = 5;</code>
     */
    public String getComment() {
      // Follows the same rule as getName: the decoded String replaces the bytes only when they are
      // valid UTF-8.
      Object ref = comment_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          comment_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string comment = 5;</code>
     */
    public ByteString
        getCommentBytes() {
      Object ref = comment_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        comment_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int LATITUDE_FIELD_NUMBER = 6;
    /**
     * An absent coordinate reads as 0.0, the same as a real zero, so hasLatitude must be checked
     * before the value is used; longitude below behaves the same way.
     */
    private double latitude_;
    /**
     * <code>optional double latitude = 6;</code>
     */
    public boolean hasLatitude() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional double latitude = 6;</code>
     */
    public double getLatitude() {
      return latitude_;
    }

    public static final int LONGITUDE_FIELD_NUMBER = 7;
    private double longitude_;
    /**
     * <code>optional double longitude = 7;</code>
     */
    public boolean hasLongitude() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>optional double longitude = 7;</code>
     */
    public double getLongitude() {
      return longitude_;
    }

    public static final int ULICAID_FIELD_NUMBER = 8;
    private int ulicaid_;
    /**
     * <code>optional int32 ulicaid = 8;</code>
     */
    public boolean hasUlicaid() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>optional int32 ulicaid = 8;</code>
     */
    public int getUlicaid() {
      return ulicaid_;
    }

    public static final int CITYID_FIELD_NUMBER = 9;
    private int cityid_;
    /**
     * <code>optional int32 cityid = 9;</code>
     */
    public boolean hasCityid() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    /**
     * <code>optional int32 cityid = 9;</code>
     */
    public int getCityid() {
      return cityid_;
    }

    public static final int NAMESYN_FIELD_NUMBER = 10;
    /**
     * Third string field with the same dual storage; its getters below cache in the same way as
     * those of name_.
     */
    private Object namesyn_;
    /**
     * <code>optional string namesyn = 10;</code>
     */
    public boolean hasNamesyn() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    /**
     * <code>optional string namesyn = 10;</code>
     */
    public String getNamesyn() {
      // Like getName: the field is updated to the String only when the bytes are valid UTF-8,
      // otherwise the raw bytes are kept.
      Object ref = namesyn_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          namesyn_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string namesyn = 10;</code>
     */
    public ByteString
        getNamesynBytes() {
      Object ref = namesyn_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        namesyn_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int DISPLAYPRIORITY_FIELD_NUMBER = 11;
    private int displaypriority_;
    /**
     * <code>optional int32 displaypriority = 11;</code>
     */
    public boolean hasDisplaypriority() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    /**
     * <code>optional int32 displaypriority = 11;</code>
     */
    public int getDisplaypriority() {
      return displaypriority_;
    }

    /**
     * Sets every value to its default but leaves bitField0_ alone, so all fields still report
     * absent. Strings start as String "" and not as bytes.
     */
    private void initFields() {
      idx_ = 0;
      name_ = "";
      publicplacecategoryid_ = 0;
      buildingid_ = 0;
      comment_ = "";
      latitude_ = 0D;
      longitude_ = 0D;
      ulicaid_ = 0;
      cityid_ = 0;
      namesyn_ = "";
      displaypriority_ = 0;
    }
    /**
     * Tri-state cache: -1 not yet computed, 0 false, 1 true. Caching is possible because a built
     * message never changes its fields.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // Only idx and name are required. The other nine fields are optional and never affect the
      // result.
      if (!hasIdx()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasName()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computing the size first fills the memoized value. Along the way the Bytes getters convert
      // string fields to ByteString form, so the writes below reuse those cached bytes.
      getSerializedSize();
      // Fields are written in ascending field number and only when their presence bit is set. An
      // absent field costs no bytes, while a present field holding 0 or "" is still written.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt32(1, idx_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getNameBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt32(3, publicplacecategoryid_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt32(4, buildingid_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, getCommentBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeDouble(6, latitude_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeDouble(7, longitude_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeInt32(8, ulicaid_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeInt32(9, cityid_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeBytes(10, getNamesynBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeInt32(11, displaypriority_);
      }
      // Unknown fields kept from parsing are appended after the known ones.
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 means not yet computed. Because the message is immutable, the first computed size stays
     * valid.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Each term counts tag plus value. For example, computeInt32Size(1, 5) is 2 (one tag byte,
      // one varint byte), while a negative int32 takes 11 bytes because it is sign-extended to a
      // 10-byte varint.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeInt32Size(1, idx_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(2, getNameBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeInt32Size(3, publicplacecategoryid_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeInt32Size(4, buildingid_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeBytesSize(5, getCommentBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        // A double always costs 9 bytes here: one tag byte plus the fixed 8-byte value.
        size += CodedOutputStream
          .computeDoubleSize(6, latitude_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream
          .computeDoubleSize(7, longitude_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream
          .computeInt32Size(8, ulicaid_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += CodedOutputStream
          .computeInt32Size(9, cityid_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += CodedOutputStream
          .computeBytesSize(10, getNamesynBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += CodedOutputStream
          .computeInt32Size(11, displaypriority_);
      }
      // The unknown fields' size is added so the total matches exactly what writeTo emits.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Java serialization is handed to the base class's writeReplace, which substitutes its own
     * serialized form for this object.
     */
    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Every static parse overload delegates to PARSER and throws if the required fields idx or
     * name are missing after parsing.
     */
    public static PlacePB parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static PlacePB parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static PlacePB parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static PlacePB parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static PlacePB parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static PlacePB parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, which allows several messages
     * to be read from one stream in sequence. It returns null when the stream is already at its
     * end.
     */
    public static PlacePB parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static PlacePB parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static PlacePB parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static PlacePB parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * newBuilder starts empty. newBuilder(prototype) and toBuilder start from a copy of every
     * field present in the given message.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(PlacePB prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Used when this message is edited as a nested element of a parent builder; the parent link
     * lets changes mark the parent as modified.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code protobuf.PlacePB}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder> implements
        PlacePBOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return PlaceProto.internal_static_protobuf_PlacePB_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return PlaceProto.internal_static_protobuf_PlacePB_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                PlacePB.class, Builder.class);
      }

      // Construct using PlaceProto.PlacePB.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        // The parent receives change notifications when this builder is nested inside a
        // PlacePBList builder.
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (PlacePB.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * super.clear resets the unknown fields first; then each field returns to its default with
       * its bit cleared, which leaves the builder equal to newBuilder().
       */
      public Builder clear() {
        super.clear();
        idx_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        name_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        publicplacecategoryid_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        buildingid_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        comment_ = "";
        bitField0_ = (bitField0_ & ~0x00000010);
        latitude_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000020);
        longitude_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000040);
        ulicaid_ = 0;
        bitField0_ = (bitField0_ & ~0x00000080);
        cityid_ = 0;
        bitField0_ = (bitField0_ & ~0x00000100);
        namesyn_ = "";
        bitField0_ = (bitField0_ & ~0x00000200);
        displaypriority_ = 0;
        bitField0_ = (bitField0_ & ~0x00000400);
        return this;
      }

      /**
       * Copies through an intermediate partial message, so the clone shares no mutable state with
       * this builder.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return PlaceProto.internal_static_protobuf_PlacePB_descriptor;
      }

      public PlacePB getDefaultInstanceForType() {
        return PlacePB.getDefaultInstance();
      }

      /**
       * Throws an uninitialized-message exception when idx or name was never set; buildPartial is
       * the variant that skips this check.
       */
      public PlacePB build() {
        PlacePB result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Values are copied whether or not their bit is set, so a cleared field carries its default.
       * The presence mask is rebuilt bit by bit; with the identical layout, a builder mask of
       * 0x203 gives a message mask of 0x203.
       */
      public PlacePB buildPartial() {
        PlacePB result = new PlacePB(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.idx_ = idx_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        // The String or ByteString reference is shared with the message. Both types are immutable,
        // so later builder edits cannot change the message.
        result.name_ = name_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.publicplacecategoryid_ = publicplacecategoryid_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.buildingid_ = buildingid_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.comment_ = comment_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.latitude_ = latitude_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.longitude_ = longitude_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.ulicaid_ = ulicaid_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.cityid_ = cityid_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.namesyn_ = namesyn_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.displaypriority_ = displaypriority_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * A PlacePB takes the field-by-field path below. Any other message type goes to the base
       * class's reflective merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof PlacePB) {
          return mergeFrom((PlacePB)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Each field present in other overwrites this builder's value, and absent fields are left as
       * they are. Example: a builder holding idx=3 and name "a" merged with a message holding only
       * name "b" ends with idx=3 and name "b".
       */
      public Builder mergeFrom(PlacePB other) {
        if (other == PlacePB.getDefaultInstance()) return this;
        if (other.hasIdx()) {
          setIdx(other.getIdx());
        }
        if (other.hasName()) {
          // Strings are copied by reference in whatever form other holds them, without decoding,
          // so the text is not converted during a merge.
          bitField0_ |= 0x00000002;
          name_ = other.name_;
          onChanged();
        }
        if (other.hasPublicplacecategoryid()) {
          setPublicplacecategoryid(other.getPublicplacecategoryid());
        }
        if (other.hasBuildingid()) {
          setBuildingid(other.getBuildingid());
        }
        if (other.hasComment()) {
          bitField0_ |= 0x00000010;
          comment_ = other.comment_;
          onChanged();
        }
        if (other.hasLatitude()) {
          setLatitude(other.getLatitude());
        }
        if (other.hasLongitude()) {
          setLongitude(other.getLongitude());
        }
        if (other.hasUlicaid()) {
          setUlicaid(other.getUlicaid());
        }
        if (other.hasCityid()) {
          setCityid(other.getCityid());
        }
        if (other.hasNamesyn()) {
          bitField0_ |= 0x00000200;
          namesyn_ = other.namesyn_;
          onChanged();
        }
        if (other.hasDisplaypriority()) {
          setDisplaypriority(other.getDisplaypriority());
        }
        // Unknown fields are merged into the builder's set rather than replacing it.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Not memoized like the message's version, because a builder's fields can still change
       * between calls.
       */
      public final boolean isInitialized() {
        if (!hasIdx()) {
          return false;
        }
        if (!hasName()) {
          return false;
        }
        return true;
      }

      /**
       * Parses one message from the stream and merges it. If parsing fails, the finally block
       * still merges the partial message before the exception propagates, so the builder keeps the
       * fields read before the error.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        PlacePB parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (PlacePB) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Same bit-per-field layout as the message's mask; buildPartial relies on this when it
       * copies the bits.
       */
      private int bitField0_;

      private int idx_ ;
      /**
       * <code>required int32 idx = 1;</code>
       */
      public boolean hasIdx() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required int32 idx = 1;</code>
       */
      public int getIdx() {
        return idx_;
      }
      /**
       * <code>required int32 idx = 1;</code>
       */
      public Builder setIdx(int value) {
        bitField0_ |= 0x00000001;
        idx_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required int32 idx = 1;</code>
       */
      public Builder clearIdx() {
        bitField0_ = (bitField0_ & ~0x00000001);
        idx_ = 0;
        onChanged();
        return this;
      }

      private Object name_ = "";
      /**
       * <code>required string name = 2;</code>
       */
      public boolean hasName() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>required string name = 2;</code>
       */
      public String getName() {
        // Unlike the message's getName, this converts and caches the String without checking UTF-8
        // validity, so a later getNameBytes encodes the text again from the String.
        Object ref = name_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          name_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>required string name = 2;</code>
       */
      public ByteString
          getNameBytes() {
        Object ref = name_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          name_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>required string name = 2;</code>
       */
      public Builder setName(
          String value) {
        // Null is rejected with NullPointerException. The empty string is accepted and still marks
        // the field as present.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        name_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string name = 2;</code>
       */
      public Builder clearName() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Resets to the default instance's name, which initFields set to the empty string.
        name_ = getDefaultInstance().getName();
        onChanged();
        return this;
      }
      /**
       * <code>required string name = 2;</code>
       */
      public Builder setNameBytes(
          ByteString value) {
        // Stores the bytes without checking that they are valid UTF-8; they are decoded only when
        // getName is called.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        name_ = value;
        onChanged();
        return this;
      }

      private int publicplacecategoryid_ ;
      /**
       * <code>optional int32 publicplacecategoryid = 3;</code>
       */
      public boolean hasPublicplacecategoryid() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional int32 publicplacecategoryid = 3;</code>
       */
      public int getPublicplacecategoryid() {
        return publicplacecategoryid_;
      }
      /**
       * <code>optional int32 publicplacecategoryid = 3;</code>
       */
      public Builder setPublicplacecategoryid(int value) {
        // Any int is accepted, including 0 and negatives. Setting 0 still sets the bit, so the
        // value is written on serialization.
        bitField0_ |= 0x00000004;
        publicplacecategoryid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 publicplacecategoryid = 3;</code>
       */
      public Builder clearPublicplacecategoryid() {
        bitField0_ = (bitField0_ & ~0x00000004);
        publicplacecategoryid_ = 0;
        onChanged();
        return this;
      }

      private int buildingid_ ;
      /**
       * <code>optional int32 buildingid = 4;</code>
       */
      public boolean hasBuildingid() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional int32 buildingid = 4;</code>
       */
      public int getBuildingid() {
        return buildingid_;
      }
      /**
       * <code>optional int32 buildingid = 4;</code>
       */
      public Builder setBuildingid(int value) {
        bitField0_ |= 0x00000008;
        buildingid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 buildingid = 4;</code>
       */
      public Builder clearBuildingid() {
        bitField0_ = (bitField0_ & ~0x00000008);
        buildingid_ = 0;
        onChanged();
        return this;
      }

      private Object comment_ = "";
      /**
       * <code>optional string comment = 5;</code>
       */
      public boolean hasComment() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional string comment = 5;</code>
       */
      public String getComment() {
        // Same unconditional conversion and caching as the builder's getName.
        Object ref = comment_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          comment_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string comment = 5;</code>
       */
      public ByteString
          getCommentBytes() {
        Object ref = comment_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          comment_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>optional string comment = 5;</code>
       */
      public Builder setComment(
          String value) {
        // Null is rejected, and an empty comment still counts as present.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        comment_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string comment = 5;</code>
       */
      public Builder clearComment() {
        bitField0_ = (bitField0_ & ~0x00000010);
        // Resets to the empty string held by the default instance.
        comment_ = getDefaultInstance().getComment();
        onChanged();
        return this;
      }
      /**
       * <code>optional string comment = 5;</code>
       */
      public Builder setCommentBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        comment_ = value;
        onChanged();
        return this;
      }

      private double latitude_ ;
      /**
       * <code>optional double latitude = 6;</code>
       */
      public boolean hasLatitude() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional double latitude = 6;</code>
       */
      public double getLatitude() {
        return latitude_;
      }
      /**
       * <code>optional double latitude = 6;</code>
       */
      public Builder setLatitude(double value) {
        // No range check is made; any double, including NaN, is stored and marks the field
        // present.
        bitField0_ |= 0x00000020;
        latitude_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional double latitude = 6;</code>
       */
      public Builder clearLatitude() {
        bitField0_ = (bitField0_ & ~0x00000020);
        latitude_ = 0D;
        onChanged();
        return this;
      }

      private double longitude_ ;
      /**
       * <code>optional double longitude = 7;</code>
       */
      public boolean hasLongitude() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * <code>optional double longitude = 7;</code>
       */
      public double getLongitude() {
        return longitude_;
      }
      /**
       * <code>optional double longitude = 7;</code>
       */
      public Builder setLongitude(double value) {
        bitField0_ |= 0x00000040;
        longitude_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional double longitude = 7;</code>
       */
      public Builder clearLongitude() {
        bitField0_ = (bitField0_ & ~0x00000040);
        longitude_ = 0D;
        onChanged();
        return this;
      }

      private int ulicaid_ ;
      /**
       * <code>optional int32 ulicaid = 8;</code>
       */
      public boolean hasUlicaid() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      /**
       * <code>optional int32 ulicaid = 8;</code>
       */
      public int getUlicaid() {
        return ulicaid_;
      }
      /**
       * <code>optional int32 ulicaid = 8;</code>
       */
      public Builder setUlicaid(int value) {
        bitField0_ |= 0x00000080;
        ulicaid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 ulicaid = 8;</code>
       */
      public Builder clearUlicaid() {
        bitField0_ = (bitField0_ & ~0x00000080);
        ulicaid_ = 0;
        onChanged();
        return this;
      }

      private int cityid_ ;
      /**
       * <code>optional int32 cityid = 9;</code>
       */
      public boolean hasCityid() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      /**
       * <code>optional int32 cityid = 9;</code>
       */
      public int getCityid() {
        return cityid_;
      }
      /**
       * <code>optional int32 cityid = 9;</code>
       */
      public Builder setCityid(int value) {
        bitField0_ |= 0x00000100;
        cityid_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 cityid = 9;</code>
       */
      public Builder clearCityid() {
        bitField0_ = (bitField0_ & ~0x00000100);
        cityid_ = 0;
        onChanged();
        return this;
      }

      private Object namesyn_ = "";
      /**
       * <code>optional string namesyn = 10;</code>
       */
      public boolean hasNamesyn() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      /**
       * <code>optional string namesyn = 10;</code>
       */
      public String getNamesyn() {
        // Same unconditional conversion and caching as the builder's getName.
        Object ref = namesyn_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          namesyn_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string namesyn = 10;</code>
       */
      public ByteString
          getNamesynBytes() {
        Object ref = namesyn_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          namesyn_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>optional string namesyn = 10;</code>
       */
      public Builder setNamesyn(
          String value) {
        // Null is rejected, and an empty value still counts as present.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        namesyn_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string namesyn = 10;</code>
       */
      public Builder clearNamesyn() {
        bitField0_ = (bitField0_ & ~0x00000200);
        namesyn_ = getDefaultInstance().getNamesyn();
        onChanged();
        return this;
      }
      /**
       * <code>optional string namesyn = 10;</code>
       */
      public Builder setNamesynBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        namesyn_ = value;
        onChanged();
        return this;
      }

      private int displaypriority_ ;
      /**
       * <code>optional int32 displaypriority = 11;</code>
       */
      public boolean hasDisplaypriority() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      /**
       * <code>optional int32 displaypriority = 11;</code>
       */
      public int getDisplaypriority() {
        return displaypriority_;
      }
      /**
       * <code>optional int32 displaypriority = 11;</code>
       */
      public Builder setDisplaypriority(int value) {
        bitField0_ |= 0x00000400;
        displaypriority_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 displaypriority = 11;</code>
       */
      public Builder clearDisplaypriority() {
        bitField0_ = (bitField0_ & ~0x00000400);
        displaypriority_ = 0;
        onChanged();
        return this;
      }
    }

    static {
      // The default instance is built with the no-init constructor and then given field defaults,
      // leaving every presence bit clear.
      defaultInstance = new PlacePB(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-only view of the repeated place field, shared by PlacePBList and its Builder. Elements
   * are addressed by zero-based index.
   */
  public interface PlacePBListOrBuilder extends
      MessageOrBuilder {

    /**
     * <code>repeated .protobuf.PlacePB place = 1;</code>
     */
    java.util.List<PlacePB> 
        getPlaceList();
    /**
     * <code>repeated .protobuf.PlacePB place = 1;</code>
     */
    PlacePB getPlace(int index);
    /**
     * <code>repeated .protobuf.PlacePB place = 1;</code>
     */
    int getPlaceCount();
    /**
     * <code>repeated .protobuf.PlacePB place = 1;</code>
     */
    java.util.List<? extends PlacePBOrBuilder> 
        getPlaceOrBuilderList();
    /**
     * <code>repeated .protobuf.PlacePB place = 1;</code>
     */
    PlacePBOrBuilder getPlaceOrBuilder(
        int index);
  }
  /**
   * Protobuf type {@code protobuf.PlacePBList}
   */
  public static final class PlacePBList extends
      GeneratedMessage implements
      PlacePBListOrBuilder {
    // Use PlacePBList.newBuilder() to construct.
    private PlacePBList(GeneratedMessage.Builder<?> builder) {
      // The place list is assigned afterwards by buildPartial; only unknown fields are taken from
      // the builder here.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private PlacePBList(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty list message; Builder.mergeFrom skips it by identity.
     */
    private static final PlacePBList defaultInstance;
    public static PlacePBList getDefaultInstance() {
      return defaultInstance;
    }

    public PlacePBList getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor. mutable_bitField0_ records whether a private ArrayList has been created
     * yet, so the list is allocated on the first place element and wrapped as unmodifiable at the
     * end.
     */
    private PlacePBList(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // 10 = (1 << 3) | 2, a length-delimited embedded message. Each occurrence appends one
            // PlacePB read through PlacePB.PARSER, so element order matches wire order and repeats
            // accumulate instead of overwriting.
            case 10: {
              if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                place_ = new ArrayList<PlacePB>();
                mutable_bitField0_ |= 0x00000001;
              }
              place_.add(input.readMessage(PlacePB.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // If no place element was read, place_ stays the empty list from initFields and needs no
        // wrapping.
        if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
          place_ = Collections.unmodifiableList(place_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return PlaceProto.internal_static_protobuf_PlacePBList_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return PlaceProto.internal_static_protobuf_PlacePBList_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              PlacePBList.class, Builder.class);
    }

    public static Parser<PlacePBList> PARSER =
        new AbstractParser<PlacePBList>() {
      public PlacePBList parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new PlacePBList(input, extensionRegistry);
      }
    };

    @Override
    public Parser<PlacePBList> getParserForType() {
      return PARSER;
    }

    public static final int PLACE_FIELD_NUMBER = 1;
    /**
     * Returned directly by the getters below without a copy; parsing and buildPartial wrap a
     * freshly filled list as unmodifiable before storing it.
     */
    private List<PlacePB> place_;
    /**
     * <code>repeated .protobuf.PlacePB place = 1;</code>
     */
    public List<PlacePB> getPlaceList() {
      return place_;
    }
    /**
     * <code>repeated .protobuf.PlacePB place = 1;</code>
     */
    public List<? extends PlacePBOrBuilder> 
        getPlaceOrBuilderList() {
      return place_;
    }
    /**
     * <code>repeated .protobuf.PlacePB place = 1;</code>
     */
    public int getPlaceCount() {
      return place_.size();
    }
    /**
     * <code>repeated .protobuf.PlacePB place = 1;</code>
     */
    public PlacePB getPlace(int index) {
      // Throws IndexOutOfBoundsException for an index outside 0 to getPlaceCount() - 1.
      return place_.get(index);
    }
    /**
     * <code>repeated .protobuf.PlacePB place = 1;</code>
     */
    public PlacePBOrBuilder getPlaceOrBuilder(
        int index) {
      return place_.get(index);
    }

    private void initFields() {
      place_ = Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * An empty list counts as initialized. The result is false as soon as any element lacks idx or
     * name, and it is cached in memoizedIsInitialized.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      for (int i = 0; i < getPlaceCount(); i++) {
        if (!getPlace(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      // Each element is written as tag 10, its size as a varint, and then its bytes. The nested
      // sizes were memoized by the getSerializedSize call just above.
      for (int i = 0; i < place_.size(); i++) {
        output.writeMessage(1, place_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // computeMessageSize adds the tag byte, the length varint and the body. For example, a
      // 20-byte place contributes 1 + 1 + 20 = 22 bytes.
      for (int i = 0; i < place_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(1, place_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    public static PlacePBList parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static PlacePBList parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static PlacePBList parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static PlacePBList parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static PlacePBList parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static PlacePBList parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static PlacePBList parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static PlacePBList parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static PlacePBList parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static PlacePBList parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * newBuilder(prototype) and toBuilder start from a builder holding the prototype's places.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(PlacePBList prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code protobuf.PlacePBList}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder> implements
        PlacePBListOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return PlaceProto.internal_static_protobuf_PlacePBList_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return PlaceProto.internal_static_protobuf_PlacePBList_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                PlacePBList.class, Builder.class);
      }

      // Construct using PlaceProto.PlacePBList.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the base class flag alwaysUseFieldBuilders is set, the builder switches to
       * field-builder mode at once.
       */
      private void maybeForceBuilderInitialization() {
        if (PlacePBList.alwaysUseFieldBuilders) {
          getPlaceFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * In list mode, the list is replaced by the shared empty list and the ownership bit is
       * cleared; in field-builder mode, the field builder empties itself.
       */
      public Builder clear() {
        super.clear();
        if (placeBuilder_ == null) {
          place_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          placeBuilder_.clear();
        }
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return PlaceProto.internal_static_protobuf_PlacePBList_descriptor;
      }

      public PlacePBList getDefaultInstanceForType() {
        return PlacePBList.getDefaultInstance();
      }

      public PlacePBList build() {
        PlacePBList result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * In list mode, an owned mutable list is wrapped and the bit cleared, so the next edit
       * through ensurePlaceIsMutable copies it instead of altering the list now held by the
       * message.
       */
      public PlacePBList buildPartial() {
        PlacePBList result = new PlacePBList(this);
        int from_bitField0_ = bitField0_;
        if (placeBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            place_ = Collections.unmodifiableList(place_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.place_ = place_;
        } else {
          result.place_ = placeBuilder_.build();
        }
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof PlacePBList) {
          return mergeFrom((PlacePBList)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * If this builder has no places, it adopts other's list by reference with the ownership bit
       * clear, and copies only on the next edit; otherwise it appends. Example: [a] merged with
       * [b, c] gives [a, b, c].
       */
      public Builder mergeFrom(PlacePBList other) {
        if (other == PlacePBList.getDefaultInstance()) return this;
        if (placeBuilder_ == null) {
          if (!other.place_.isEmpty()) {
            if (place_.isEmpty()) {
              place_ = other.place_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensurePlaceIsMutable();
              place_.addAll(other.place_);
            }
            onChanged();
          }
        } else {
          if (!other.place_.isEmpty()) {
            // An empty field builder is dropped so other's list can be adopted directly; a new
            // field builder is made only if alwaysUseFieldBuilders requires one.
            if (placeBuilder_.isEmpty()) {
              placeBuilder_.dispose();
              placeBuilder_ = null;
              place_ = other.place_;
              bitField0_ = (bitField0_ & ~0x00000001);
              placeBuilder_ = 
                PlacePBList.alwaysUseFieldBuilders ?
                   getPlaceFieldBuilder() : null;
            } else {
              placeBuilder_.addAllMessages(other.place_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Checks every current element in either mode. It is not memoized, because elements can
       * still be added or edited.
       */
      public final boolean isInitialized() {
        for (int i = 0; i < getPlaceCount(); i++) {
          if (!getPlace(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses one list message and appends its places. On failure, the partial message is merged
       * before the exception propagates.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        PlacePBList parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (PlacePBList) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bit 0x1 is set only while place_ is an ArrayList owned by this builder; when it is clear,
       * place_ may be shared and must be copied before any change.
       */
      private int bitField0_;

      private List<PlacePB> place_ =
        Collections.emptyList();
      /**
       * Copy-on-write step: the first edit after the list was shared or left empty copies it into
       * a new ArrayList and sets the ownership bit; later edits skip the copy.
       */
      private void ensurePlaceIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          place_ = new ArrayList<PlacePB>(place_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * Stays null until getPlaceFieldBuilder is called; from then on it holds all elements and
       * place_ is null.
       */
      private RepeatedFieldBuilder<
          PlacePB, PlacePB.Builder, PlacePBOrBuilder> placeBuilder_;

      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public List<PlacePB> getPlaceList() {
        // In list mode, callers get an unmodifiable view, so changes must go through the builder's
        // methods.
        if (placeBuilder_ == null) {
          return Collections.unmodifiableList(place_);
        } else {
          return placeBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public int getPlaceCount() {
        if (placeBuilder_ == null) {
          return place_.size();
        } else {
          return placeBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public PlacePB getPlace(int index) {
        if (placeBuilder_ == null) {
          return place_.get(index);
        } else {
          return placeBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public Builder setPlace(
          int index, PlacePB value) {
        // The null check applies only in list mode; in field-builder mode the argument goes
        // straight to RepeatedFieldBuilder.
        if (placeBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePlaceIsMutable();
          place_.set(index, value);
          onChanged();
        } else {
          placeBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public Builder setPlace(
          int index, PlacePB.Builder builderForValue) {
        // builderForValue.build() throws if that builder lacks idx or name, and in that case
        // nothing is stored.
        if (placeBuilder_ == null) {
          ensurePlaceIsMutable();
          place_.set(index, builderForValue.build());
          onChanged();
        } else {
          placeBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public Builder addPlace(PlacePB value) {
        if (placeBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePlaceIsMutable();
          place_.add(value);
          onChanged();
        } else {
          placeBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public Builder addPlace(
          int index, PlacePB value) {
        // Inserts at index and shifts later elements right; valid indexes run from 0 to
        // getPlaceCount().
        if (placeBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePlaceIsMutable();
          place_.add(index, value);
          onChanged();
        } else {
          placeBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public Builder addPlace(
          PlacePB.Builder builderForValue) {
        if (placeBuilder_ == null) {
          ensurePlaceIsMutable();
          place_.add(builderForValue.build());
          onChanged();
        } else {
          placeBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public Builder addPlace(
          int index, PlacePB.Builder builderForValue) {
        if (placeBuilder_ == null) {
          ensurePlaceIsMutable();
          place_.add(index, builderForValue.build());
          onChanged();
        } else {
          placeBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public Builder addAllPlace(
          Iterable<? extends PlacePB> values) {
        // Makes the list mutable and owned first, then appends the values in iteration order.
        if (placeBuilder_ == null) {
          ensurePlaceIsMutable();
          GeneratedMessage.Builder.addAll(
              values, place_);
          onChanged();
        } else {
          placeBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public Builder clearPlace() {
        // Unlike clear, this calls onChanged in list mode so a parent builder is notified of the
        // change.
        if (placeBuilder_ == null) {
          place_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          placeBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public Builder removePlace(int index) {
        // Removes one element and shifts later ones left; an invalid index throws
        // IndexOutOfBoundsException from the list.
        if (placeBuilder_ == null) {
          ensurePlaceIsMutable();
          place_.remove(index);
          onChanged();
        } else {
          placeBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public PlacePB.Builder getPlaceBuilder(
          int index) {
        // Switches this builder to field-builder mode and returns an editable builder for the
        // element; edits to it show up when this list is read or built.
        return getPlaceFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public PlacePBOrBuilder getPlaceOrBuilder(
          int index) {
        // In field-builder mode, returns the element's builder if one was opened, otherwise the
        // stored message, so callers see unbuilt edits.
        if (placeBuilder_ == null) {
          return place_.get(index);  } else {
          return placeBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public List<? extends PlacePBOrBuilder> 
           getPlaceOrBuilderList() {
        if (placeBuilder_ != null) {
          return placeBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(place_);
        }
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public PlacePB.Builder addPlaceBuilder() {
        // Appends a builder that starts from the empty default place. It must receive idx and name
        // before build on this list can succeed.
        return getPlaceFieldBuilder().addBuilder(
            PlacePB.getDefaultInstance());
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public PlacePB.Builder addPlaceBuilder(
          int index) {
        return getPlaceFieldBuilder().addBuilder(
            index, PlacePB.getDefaultInstance());
      }
      /**
       * <code>repeated .protobuf.PlacePB place = 1;</code>
       */
      public List<PlacePB.Builder> 
           getPlaceBuilderList() {
        return getPlaceFieldBuilder().getBuilderList();
      }
      /**
       * Creates the field builder from the current list, passing whether the list is owned and
       * mutable, the parent that receives change notifications, and the clean state. place_ is
       * then set to null so only one store holds the elements.
       */
      private RepeatedFieldBuilder<
          PlacePB, PlacePB.Builder, PlacePBOrBuilder> 
          getPlaceFieldBuilder() {
        if (placeBuilder_ == null) {
          placeBuilder_ = new RepeatedFieldBuilder<
              PlacePB, PlacePB.Builder, PlacePBOrBuilder>(
                  place_,
                  ((bitField0_ & 0x00000001) == 0x00000001),
                  getParentForChildren(),
                  isClean());
          place_ = null;
        }
        return placeBuilder_;
      }
    }

    static {
      // The default list instance starts with the shared empty list and no unknown fields.
      defaultInstance = new PlacePBList(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Filled once by the static initializer below and read by both message classes and their
   * builders; index 0 of the schema's message types is PlacePB and index 1 is PlacePBList.
   */
  private static final Descriptors.Descriptor
    internal_static_protobuf_PlacePB_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_protobuf_PlacePB_fieldAccessorTable;
  private static final Descriptors.Descriptor
    internal_static_protobuf_PlacePBList_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_protobuf_PlacePBList_fieldAccessorTable;

  /**
   * Returns the file-level descriptor, which is available once the static initializer has run.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Holds the schema in serialized binary descriptor form, split across string pieces. It is
    // parsed by internalBuildGeneratedFileFrom, and field numbers and types in the parsing code
    // above must agree with it.
    String[] descriptorData = {
      "\n\013place.proto\022\010protobuf\"\330\001\n\007PlacePB\022\013\n\003" +
      "idx\030\001 \002(\005\022\014\n\004name\030\002 \002(\t\022\035\n\025publicplacec" +
      "ategoryid\030\003 \001(\005\022\022\n\nbuildingid\030\004 \001(\005\022\017\n\007c" +
      "omment\030\005 \001(\t\022\020\n\010latitude\030\006 \001(\001\022\021\n\tlongit" +
      "ude\030\007 \001(\001\022\017\n\007ulicaid\030\010 \001(\005\022\016\n\006cityid\030\t \001" +
      "(\005\022\017\n\007namesyn\030\n \001(\t\022\027\n\017displaypriority\030" +
      "\013 \001(\005\"/\n\013PlacePBList\022 \n\005place\030\001 \003(\0132\021.p" +
      "rotobuf.PlacePBB8\n*lime.taxi.key.lib.dao" +
      ".addressbase.protobufB\nPlaceProto"
    };
    // Callback that receives the built file descriptor and stores it; it returns null because
    // there are no extensions to register.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // The empty array means this schema imports no other descriptor files.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    internal_static_protobuf_PlacePB_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Eleven accessor base names in field-number order. The base class uses them to find methods
    // such as getIdx, hasIdx and setIdx by reflection, so renaming any accessor would break
    // reflective access.
    internal_static_protobuf_PlacePB_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_protobuf_PlacePB_descriptor,
        new String[] { "Idx", "Name", "Publicplacecategoryid", "Buildingid", "Comment", "Latitude", "Longitude", "Ulicaid", "Cityid", "Namesyn", "Displaypriority", });
    internal_static_protobuf_PlacePBList_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // PlacePBList has one reflected field, Place, resolved to the list accessors such as
    // getPlaceList and addPlace.
    internal_static_protobuf_PlacePBList_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_protobuf_PlacePBList_descriptor,
        new String[] { "Place", });
  }
}
