/*
 * Turns parcels into this package's message objects and allocates typed arrays for them, with one
 * creator instance per type index. Every read branch follows the same path:
 * ParcelCodec.readObjectEnd gives the position where the object ends, a loop reads one header int
 * per field and dispatches on its id, and ParcelCodec.checkEnd runs once the loop reaches that
 * position. Nested objects are handed to other creators, such as Node.CREATOR or
 * DataItemData.CREATOR, so one read can descend through several layouts. newArray and
 * createFromParcel switch on the same index, so both must change together when a type is added.
 */
package app.channel;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.wearable.ConnectionConfiguration;
import com.google.android.gms.wearable.internal.DataItemAssetParcelable;

import java.util.ArrayList;

import codec.ParcelCodec;

// Shared creator; the type index picks which parcelable of this package is read or allocated.
public final class TypedParcelCreator implements Parcelable.Creator {
    /**
     * Set once by the constructor and read by both methods. A creator built with 17, as
     * ConnectionConfigurations.CREATOR is, allocates ConnectionConfigurations arrays and reads the
     * type 17 layout. Any value outside 0 through 28, including a negative one, selects
     * RangeParcelable in both methods.
     */
    public final int type;
    public TypedParcelCreator(int i) {
        this.type = i;
    }
    /**
     * Returns an array of length i whose elements are all null. Its index-to-class mapping must
     * stay identical to the cases of createFromParcel, so that arrays made here can hold the
     * objects read there.
     */
    @Override
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0: return new ConnectedNodes[i];
            case 1: return new ChannelEvent[i];
            case 2: return new ChannelInfo[i];
            case 3: return new ResultCode[i];
            case 4: return new StatusCode[i];
            case 5: return new StatusResponse[i];
            case 6: return new DataItemAssetParcelable[i];
            case 7: return new DataItemData[i];
            case 8: return new ActivityTracker[i];
            case 9: return new NodesResponse[i];
            case 10: return new NodesRequest[i];
            case 11: return new FileDataEvent[i];
            case 12: return new FileErrorEvent[i];
            case 13: return new ConnectedResponse[i];
            case 14: return new PowerResponse[i];
            case 15: return new ConnectionState[i];
            case 16: return new ConfigurationResponse[i];
            case 17: return new ConnectionConfigurations[i];
            case 18: return new NodeList[i];
            case 19: return new ConnectionParcelable[i];
            case 20: return new FileParcelable[i];
            case 21: return new NodeParcelable[i];
            case 22: return new MessageEvent[i];
            case 23: return new Node[i];
            case 24: return new ChannelParcelable[i];
            case 25: return new ChannelMetadata[i];
            case 26: return new ChannelRequest[i];
            case 27: return new ExpiryParcelable[i];
            case 28: return new CountParcelable[i];
            // The default covers 29 and every other unlisted index, matching the default branch of
            // createFromParcel.
            default: return new RangeParcelable[i];
        }
    }
    /**
     * Locals in each branch start at 0, false or null, so a field missing from the parcel keeps
     * that default. A field id that appears twice keeps the value read last, because each read
     * simply overwrites the local. The object is built only after checkEnd, so a failing end check
     * never returns a half-read object.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each field header carries its id in the low 16 bits; unknown ids are skipped.
        switch (this.type) {
            case 0:
                // The value returned is an absolute parcel position, not a byte count, which is
                // why the loop compares dataPosition() against it. An object with no fields ends
                // where it starts, so the loop body never runs.
                int length = ParcelCodec.readObjectEnd(parcel);
                String nodeId = null;
                ArrayList list = null;
                while (parcel.dataPosition() < length) {
                    int typeId = parcel.readInt();
                    // Only the low 16 bits decide the branch. For example, a header of 65539
                    // (65536 + 3) masks to 3 and is read as field 3, whatever the upper bits hold.
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            // The whole header, not just the id, goes to skipField, so it has what
                            // it needs to move past the field's body before the next header is
                            // read.
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            // Each list element is read by Node.CREATOR. The list stays null when
                            // field 3 is absent, not empty.
                            list = ParcelCodec.readTypedList(parcel, typeId, Node.CREATOR);
                        }
                    } else {
                        nodeId = ParcelCodec.readString(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, length);
                // The node id from field 2 and the Node list from field 3 go to the constructor in
                // id order.
                return new ConnectedNodes(nodeId, list);
            case 1:
                // A ChannelEvent carries a nested ChannelInfo at field 2 and ints at fields 3, 4
                // and 5 for status, offset and length.
                int eventEnd = ParcelCodec.readObjectEnd(parcel);
                int status = 0;
                int offset = 0;
                int eventLength = 0;
                ChannelInfo channel = null;
                while (parcel.dataPosition() < eventEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            if (id != 4) {
                                if (id != 5) {
                                    ParcelCodec.skipField(parcel, typeId);
                                } else {
                                    eventLength = ParcelCodec.readInt(parcel, typeId);
                                }
                            } else {
                                offset = ParcelCodec.readInt(parcel, typeId);
                            }
                        } else {
                            status = ParcelCodec.readInt(parcel, typeId);
                        }
                    } else {
                        // The nested channel is read through ChannelInfo.CREATOR and stays null
                        // when field 2 is missing.
                        channel = (ChannelInfo) ParcelCodec.readParcelable(parcel, typeId, ChannelInfo.CREATOR);
                    }
                }
                ParcelCodec.checkEnd(parcel, eventEnd);
                // ChannelEvent is filled by field assignment rather than a constructor. Status,
                // offset and length stay 0 for any of fields 3 to 5 that the parcel lacked.
                ChannelEvent channelEvent = new ChannelEvent();
                channelEvent.channel = channel;
                channelEvent.status = status;
                channelEvent.offset = offset;
                channelEvent.length = eventLength;
                return channelEvent;
            case 2:
                int infoEnd = ParcelCodec.readObjectEnd(parcel);
                String token = null;
                String channelNodeId = null;
                String channelPath = null;
                // The three string fields map 2 to token, 3 to node id and 4 to path. A missing
                // one reaches the constructor as null.
                while (parcel.dataPosition() < infoEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            if (id != 4) {
                                ParcelCodec.skipField(parcel, typeId);
                            } else {
                                channelPath = ParcelCodec.readString(parcel, typeId);
                            }
                        } else {
                            channelNodeId = ParcelCodec.readString(parcel, typeId);
                        }
                    } else {
                        token = ParcelCodec.readString(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, infoEnd);
                // Constructor argument order is token, node id, path, matching
                // field ids 2, 3 and 4.
                return new ChannelInfo(token, channelNodeId, channelPath);
            // Types 3, 4 and 5, and later 27 and 28, share a one-int layout with the value at
            // field 2, and only the built class differs. These branches test the masked id inline
            // instead of storing it.
            case 3:
                int resultEnd = ParcelCodec.readObjectEnd(parcel);
                int code = 0;
                while (parcel.dataPosition() < resultEnd) {
                    int typeId = parcel.readInt();
                    if ((65535 & typeId) != 2) {
                        ParcelCodec.skipField(parcel, typeId);
                    } else {
                        code = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, resultEnd);
                // An object with no field 2 produces a ResultCode of 0.
                return new ResultCode(code);
            case 4:
                int statusEnd = ParcelCodec.readObjectEnd(parcel);
                int statusValue = 0;
                while (parcel.dataPosition() < statusEnd) {
                    int typeId = parcel.readInt();
                    if ((65535 & typeId) != 2) {
                        ParcelCodec.skipField(parcel, typeId);
                    } else {
                        statusValue = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, statusEnd);
                // Same one-int read as ResultCode; a missing field 2 gives a StatusCode of 0.
                return new StatusCode(statusValue);
            case 5:
                int statusResponseEnd = ParcelCodec.readObjectEnd(parcel);
                int responseStatus = 0;
                while (parcel.dataPosition() < statusResponseEnd) {
                    int typeId = parcel.readInt();
                    if ((65535 & typeId) != 2) {
                        ParcelCodec.skipField(parcel, typeId);
                    } else {
                        responseStatus = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, statusResponseEnd);
                // Again the one-int layout, and the value goes straight into the constructor.
                return new StatusResponse(responseStatus);
            // This branch reads the asset entry of the imported library class: field 2 is passed
            // to the constructor first and field 3 second.
            case 6:
                int assetEnd = ParcelCodec.readObjectEnd(parcel);
                String assetId = null;
                String key = null;
                while (parcel.dataPosition() < assetEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            key = ParcelCodec.readString(parcel, typeId);
                        }
                    } else {
                        assetId = ParcelCodec.readString(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, assetEnd);
                return new DataItemAssetParcelable(assetId, key);
            case 7:
                // A DataItemData uses fields 2, 4 and 5 for a Uri, a Bundle and raw bytes. Field 3
                // has no branch here, so it is skipped like any unknown id.
                int itemEnd = ParcelCodec.readObjectEnd(parcel);
                byte[] data = null;
                Uri uri = null;
                Bundle extras = null;
                while (parcel.dataPosition() < itemEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 4) {
                            if (id != 5) {
                                ParcelCodec.skipField(parcel, typeId);
                            } else {
                                // readSize takes the header and returns the field's declared byte
                                // length. The array body starts at the position saved on the next
                                // line.
                                int dataSize = ParcelCodec.readSize(parcel, typeId);
                                int dataStart = parcel.dataPosition();
                                // A declared size of 0 yields a null array rather than an empty
                                // one, and nothing further is read for this field.
                                if (dataSize == 0) {
                                    data = null;
                                } else {
                                    data = parcel.createByteArray();
                                    // After createByteArray, the position is forced to the field's
                                    // declared end so the next header is read there. For example,
                                    // a field of size 12 starting at position 100 resumes at 112,
                                    // regardless of how many bytes the array read consumed.
                                    parcel.setDataPosition(dataStart + dataSize);
                                }
                            }
                        } else {
                            extras = ParcelCodec.readBundle(parcel, typeId);
                        }
                    } else {
                        // The Uri is read through the platform's Uri.CREATOR.
                        uri = (Uri) ParcelCodec.readParcelable(parcel, typeId, Uri.CREATOR);
                    }
                }
                ParcelCodec.checkEnd(parcel, itemEnd);
                // The constructor takes the Uri, Bundle and bytes in field-id order 2, 4, 5.
                return new DataItemData(uri, extras, data);
            case 8:
                // ActivityTracker carries ints at fields 2 and 3, passed to the constructor in
                // that order.
                int trackerEnd = ParcelCodec.readObjectEnd(parcel);
                int trackerId = 0;
                int trackerType = 0;
                while (parcel.dataPosition() < trackerEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            trackerType = ParcelCodec.readInt(parcel, typeId);
                        }
                    } else {
                        trackerId = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, trackerEnd);
                return new ActivityTracker(trackerId, trackerType);
            case 9:
                // NodesResponse pairs a status int at field 2 with a list of ConnectedNodes at
                // field 3.
                int nodesEnd = ParcelCodec.readObjectEnd(parcel);
                int nodesStatus = 0;
                ArrayList nodesList = null;
                while (parcel.dataPosition() < nodesEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            // Each list element is read by ConnectedNodes.CREATOR, so one response
                            // can hold many node groups, each with its own Node list.
                            nodesList = ParcelCodec.readTypedList(parcel, typeId, ConnectedNodes.CREATOR);
                        }
                    } else {
                        nodesStatus = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, nodesEnd);
                // Status comes first in the constructor and the list second; an absent list stays
                // null.
                return new NodesResponse(nodesStatus, nodesList);
            case 10:
                // NodesRequest holds an int at field 2 and one nested ConnectedNodes at field 3,
                // not a list as in type 9.
                int nodesRequestEnd = ParcelCodec.readObjectEnd(parcel);
                int clientId = 0;
                ConnectedNodes connectedNodes = null;
                while (parcel.dataPosition() < nodesRequestEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            connectedNodes = (ConnectedNodes) ParcelCodec.readParcelable(parcel, typeId, ConnectedNodes.CREATOR);
                        }
                    } else {
                        clientId = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, nodesRequestEnd);
                return new NodesRequest(clientId, connectedNodes);
            case 11:
                // FileDataEvent here and FileErrorEvent in the next branch share a layout: an int
                // at field 2 and a ParcelFileDescriptor at field 3.
                int dataEventEnd = ParcelCodec.readObjectEnd(parcel);
                int len = 0;
                ParcelFileDescriptor dataEventFd = null;
                while (parcel.dataPosition() < dataEventEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            // The descriptor comes from ParcelFileDescriptor.CREATOR and stays
                            // null when field 3 is absent.
                            dataEventFd = (ParcelFileDescriptor) ParcelCodec.readParcelable(parcel, typeId, ParcelFileDescriptor.CREATOR);
                        }
                    } else {
                        len = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, dataEventEnd);
                return new FileDataEvent(len, dataEventFd);
            case 12:
                int errorEventEnd = ParcelCodec.readObjectEnd(parcel);
                int errorEventLength = 0;
                ParcelFileDescriptor errorEventFd = null;
                while (parcel.dataPosition() < errorEventEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            errorEventFd = (ParcelFileDescriptor) ParcelCodec.readParcelable(parcel, typeId, ParcelFileDescriptor.CREATOR);
                        }
                    } else {
                        errorEventLength = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, errorEventEnd);
                // This is the same two-field read as type 11, and the values go to the constructor
                // as length then descriptor.
                return new FileErrorEvent(errorEventLength, errorEventFd);
            case 13:
                // ConnectedResponse pairs an int id at field 2 with a boolean at field 3.
                int connectedEnd = ParcelCodec.readObjectEnd(parcel);
                int connectedId = 0;
                boolean isConnected = false;
                while (parcel.dataPosition() < connectedEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            isConnected = ParcelCodec.readBoolean(parcel, typeId);
                        }
                    } else {
                        connectedId = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, connectedEnd);
                // Built by assignment after the end check; isConnected stays false unless field 3
                // was present.
                ConnectedResponse connectedResponse = new ConnectedResponse();
                connectedResponse.id = connectedId;
                connectedResponse.isConnected = isConnected;
                return connectedResponse;
            case 14:
                int powerEnd = ParcelCodec.readObjectEnd(parcel);
                int powerId = 0;
                boolean powerConnected = false;
                boolean isPowered = false;
                while (parcel.dataPosition() < powerEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            if (id != 4) {
                                ParcelCodec.skipField(parcel, typeId);
                            } else {
                                // Field 4 is the powered flag; field 3 is the connected flag, the
                                // same id ConnectedResponse uses.
                                isPowered = ParcelCodec.readBoolean(parcel, typeId);
                            }
                        } else {
                            powerConnected = ParcelCodec.readBoolean(parcel, typeId);
                        }
                    } else {
                        powerId = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, powerEnd);
                // Both flags default to false, so a parcel with only field 2 yields an unpowered,
                // unconnected response.
                PowerResponse powerResponse = new PowerResponse();
                powerResponse.id = powerId;
                powerResponse.isConnected = powerConnected;
                powerResponse.isPowered = isPowered;
                return powerResponse;
            case 15:
                // ConnectionState stores the field 2 int as its id and the field 3 boolean as
                // acquired.
                int connectionEnd = ParcelCodec.readObjectEnd(parcel);
                int connectionId = 0;
                boolean acquired = false;
                while (parcel.dataPosition() < connectionEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            acquired = ParcelCodec.readBoolean(parcel, typeId);
                        }
                    } else {
                        connectionId = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, connectionEnd);
                // acquired stays false unless field 3 was present in the parcel.
                ConnectionState connectionState = new ConnectionState();
                connectionState.id = connectionId;
                connectionState.acquired = acquired;
                return connectionState;
            case 16:
                // ConfigurationResponse pairs an int id at field 2 with one
                // ConnectionConfiguration at field 3.
                int configurationEnd = ParcelCodec.readObjectEnd(parcel);
                int configurationId = 0;
                ConnectionConfiguration config = null;
                while (parcel.dataPosition() < configurationEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            // The nested configuration is read through the library class's own
                            // creator.
                            config = (ConnectionConfiguration) ParcelCodec.readParcelable(parcel, typeId, ConnectionConfiguration.CREATOR);
                        }
                    } else {
                        configurationId = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, configurationEnd);
                ConfigurationResponse configurationResponse = new ConfigurationResponse();
                configurationResponse.id = configurationId;
                configurationResponse.config = config;
                return configurationResponse;
            case 17:
                // This is the read side of ConnectionConfigurations.writeToParcel: the version int
                // at field 2 and a typed array of ConnectionConfiguration at field 3.
                int configsEnd = ParcelCodec.readObjectEnd(parcel);
                int configsVersion = 0;
                ConnectionConfiguration[] configs = null;
                while (parcel.dataPosition() < configsEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            // Array elements are built by ConnectionConfiguration.CREATOR. The
                            // array stays null when field 3 is absent.
                            configs = (ConnectionConfiguration[]) ParcelCodec.readTypedArray(parcel, typeId, ConnectionConfiguration.CREATOR);
                        }
                    } else {
                        configsVersion = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, configsEnd);
                // Built by assignment. An object with no fields yields version 0 and a null
                // configurations array.
                ConnectionConfigurations connectionConfigurations = new ConnectionConfigurations();
                connectionConfigurations.version = configsVersion;
                connectionConfigurations.configurations = configs;
                return connectionConfigurations;
            case 18:
                int nodeListEnd = ParcelCodec.readObjectEnd(parcel);
                // NodeList pairs an int at field 2 with a Node list at field 3, the same list read
                // as the one type 0 uses.
                int callback = 0;
                ArrayList nodes = null;
                while (parcel.dataPosition() < nodeListEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            nodes = ParcelCodec.readTypedList(parcel, typeId, Node.CREATOR);
                        }
                    } else {
                        callback = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, nodeListEnd);
                // The int goes into the constructor first and the list second.
                return new NodeList(callback, nodes);
            case 19:
                // ConnectionParcelable pairs an int at field 2 with a nested DataItemData at field
                // 3, whose own bytes, Uri and Bundle are read by the type 7 layout's creator.
                int connectionParcelEnd = ParcelCodec.readObjectEnd(parcel);
                int connectionParcelId = 0;
                DataItemData connectionItem = null;
                while (parcel.dataPosition() < connectionParcelEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            connectionItem = (DataItemData) ParcelCodec.readParcelable(parcel, typeId, DataItemData.CREATOR);
                        }
                    } else {
                        connectionParcelId = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, connectionParcelEnd);
                // A missing field 3 gives a null item alongside the id.
                return new ConnectionParcelable(connectionParcelId, connectionItem);
            case 20:
                // FileParcelable pairs an int at field 2 with a ParcelFileDescriptor at field 3,
                // the same shape as types 11 and 12.
                int fileEnd = ParcelCodec.readObjectEnd(parcel);
                int fileId = 0;
                ParcelFileDescriptor fileFd = null;
                while (parcel.dataPosition() < fileEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            fileFd = (ParcelFileDescriptor) ParcelCodec.readParcelable(parcel, typeId, ParcelFileDescriptor.CREATOR);
                        }
                    } else {
                        fileId = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, fileEnd);
                return new FileParcelable(fileId, fileFd);
            case 21:
                // NodeParcelable pairs an int at field 2 with a single Node at field 3, read
                // through Node.CREATOR.
                int nodeParcelEnd = ParcelCodec.readObjectEnd(parcel);
                int nodeParcelId = 0;
                Node node = null;
                while (parcel.dataPosition() < nodeParcelEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            node = (Node) ParcelCodec.readParcelable(parcel, typeId, Node.CREATOR);
                        }
                    } else {
                        nodeParcelId = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, nodeParcelEnd);
                return new NodeParcelable(nodeParcelId, node);
            case 22:
                // MessageEvent mixes all three kinds of reads: an int, two strings and a sized
                // byte field.
                int messageEnd = ParcelCodec.readObjectEnd(parcel);
                byte[] bytes = null;
                int eventType = 0;
                String messagePath = null;
                String messageSource = null;
                while (parcel.dataPosition() < messageEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            if (id != 4) {
                                if (id != 5) {
                                    ParcelCodec.skipField(parcel, typeId);
                                } else {
                                    messageSource = ParcelCodec.readString(parcel, typeId);
                                }
                            } else {
                                // This is the same sized byte read as in DataItemData. A size of 0
                                // leaves bytes null, and otherwise the position jumps to
                                // bytesStart plus bytesSize after the array is read.
                                int bytesSize = ParcelCodec.readSize(parcel, typeId);
                                int bytesStart = parcel.dataPosition();
                                if (bytesSize == 0) {
                                    bytes = null;
                                } else {
                                    bytes = parcel.createByteArray();
                                    parcel.setDataPosition(bytesStart + bytesSize);
                                }
                            }
                        } else {
                            messagePath = ParcelCodec.readString(parcel, typeId);
                        }
                    } else {
                        eventType = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, messageEnd);
                // Wire ids are type 2, path 3, data 4, source 5; the constructor puts the data first.
                return new MessageEvent(bytes, eventType, messagePath, messageSource);
            case 23:
                int nodeEnd = ParcelCodec.readObjectEnd(parcel);
                boolean isNearby = false;
                String nodeKey = null;
                String nodeName = null;
                int hops = 0;
                // The wire ids are 2 for the node key, 3 for the name, 4 for hops and 5 for the
                // nearby flag. Hops defaults to 0 and nearby to false.
                while (parcel.dataPosition() < nodeEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            if (id != 4) {
                                if (id != 5) {
                                    ParcelCodec.skipField(parcel, typeId);
                                } else {
                                    isNearby = ParcelCodec.readBoolean(parcel, typeId);
                                }
                            } else {
                                hops = ParcelCodec.readInt(parcel, typeId);
                            }
                        } else {
                            nodeName = ParcelCodec.readString(parcel, typeId);
                        }
                    } else {
                        nodeKey = ParcelCodec.readString(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, nodeEnd);
                // Constructor order is id, name, hops, nearby.
                return new Node(nodeKey, nodeName, hops, isNearby);
            case 24:
                // ChannelParcelable pairs an int at field 2 with a nested ChannelInfo at field 3,
                // read through ChannelInfo.CREATOR.
                int channelParcelEnd = ParcelCodec.readObjectEnd(parcel);
                int channelParcelId = 0;
                ChannelInfo channelInfo = null;
                while (parcel.dataPosition() < channelParcelEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            channelInfo = (ChannelInfo) ParcelCodec.readParcelable(parcel, typeId, ChannelInfo.CREATOR);
                        }
                    } else {
                        channelParcelId = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, channelParcelEnd);
                return new ChannelParcelable(channelParcelId, channelInfo);
            case 25:
                // ChannelMetadata is the only layout here with a long: field 4 holds the
                // timestamp.
                int metadataEnd = ParcelCodec.readObjectEnd(parcel);
                long timestamp = 0;
                String path = null;
                String metadataNodeId = null;
                while (parcel.dataPosition() < metadataEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            if (id != 4) {
                                ParcelCodec.skipField(parcel, typeId);
                            } else {
                                // The long has no ParcelCodec read helper in this branch.
                                // checkSize is given the header and 8, the byte width of a long,
                                // before readLong consumes exactly those bytes.
                                ParcelCodec.checkSize(parcel, typeId, 8);
                                timestamp = parcel.readLong();
                            }
                        } else {
                            // Field 3 is the node id and field 2 the path.
                            metadataNodeId = ParcelCodec.readString(parcel, typeId);
                        }
                    } else {
                        path = ParcelCodec.readString(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, metadataEnd);
                // Built by assignment; the timestamp stays 0 when field 4 is missing, and both
                // strings stay null when absent.
                ChannelMetadata channelMetadata = new ChannelMetadata();
                channelMetadata.path = path;
                channelMetadata.nodeId = metadataNodeId;
                channelMetadata.timestamp = timestamp;
                return channelMetadata;
            case 26:
                // ChannelRequest has the same int-plus-DataItemData layout as ConnectionParcelable
                // in type 19.
                int channelRequestEnd = ParcelCodec.readObjectEnd(parcel);
                int requestClientId = 0;
                DataItemData requestItem = null;
                while (parcel.dataPosition() < channelRequestEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            requestItem = (DataItemData) ParcelCodec.readParcelable(parcel, typeId, DataItemData.CREATOR);
                        }
                    } else {
                        requestClientId = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, channelRequestEnd);
                return new ChannelRequest(requestClientId, requestItem);
            case 27:
                // ExpiryParcelable uses the one-int layout with field 2 as its only value.
                int expiryEnd = ParcelCodec.readObjectEnd(parcel);
                int duration = 0;
                while (parcel.dataPosition() < expiryEnd) {
                    int typeId = parcel.readInt();
                    if ((65535 & typeId) != 2) {
                        ParcelCodec.skipField(parcel, typeId);
                    } else {
                        duration = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, expiryEnd);
                return new ExpiryParcelable(duration);
            case 28:
                // CountParcelable uses the one-int layout as well, defaulting to 0.
                int countEnd = ParcelCodec.readObjectEnd(parcel);
                int capacity = 0;
                while (parcel.dataPosition() < countEnd) {
                    int typeId = parcel.readInt();
                    if ((65535 & typeId) != 2) {
                        ParcelCodec.skipField(parcel, typeId);
                    } else {
                        capacity = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, countEnd);
                return new CountParcelable(capacity);
            default: {
                // Reached for 29 and for every other index not listed. Field 2 becomes the first
                // constructor argument and field 3 the second, and both default to 0.
                int rangeParcelEnd = ParcelCodec.readObjectEnd(parcel);
                int rangeFrom = 0;
                int rangeTo = 0;
                while (parcel.dataPosition() < rangeParcelEnd) {
                    int typeId = parcel.readInt();
                    int id = 65535 & typeId;
                    if (id != 2) {
                        if (id != 3) {
                            ParcelCodec.skipField(parcel, typeId);
                        } else {
                            rangeTo = ParcelCodec.readInt(parcel, typeId);
                        }
                    } else {
                        rangeFrom = ParcelCodec.readInt(parcel, typeId);
                    }
                }
                ParcelCodec.checkEnd(parcel, rangeParcelEnd);
                return new RangeParcelable(rangeFrom, rangeTo);
            }
        }
    }
}
