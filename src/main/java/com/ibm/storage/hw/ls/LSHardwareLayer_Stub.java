/*
 * Forwards every ILSHardwareLayer and IHardwareLayer call to a remote object over Java RMI,
 * through the RemoteRef that the RemoteStub superclass keeps in its ref field. A static
 * initializer checks once whether RemoteRef offers invoke(Remote, Method, Object[], long). If it
 * does, each call passes a cached Method, its arguments and a per-method hash in one step.
 * Otherwise each call opens a RemoteCall by its index in the operations table plus interfaceHash,
 * writes its arguments in parameter order, invokes, reads one result object and releases the call.
 * On both paths RuntimeException and RemoteException pass through unchanged, and any other checked
 * exception is wrapped in UnexpectedException.
 */
package com.ibm.storage.hw.ls;

import com.ibm.storage.hw.DeviceServerMapping;
import com.ibm.storage.hw.IHardwareInterfaces;
import com.ibm.storage.hw.IHardwareLayer;
import com.ibm.storage.hw.IHardwareMapping;
import com.ibm.storage.hw.common.ConsistencyGroup;
import com.ibm.storage.hw.common.svc.FCCGFlags;
import com.ibm.storage.hw.common.svc.FCFlags;
import com.ibm.storage.hw.common.svc.PathFlags;
import com.ibm.storage.hw.common.svc.SVCContinuousRelationship;
import com.ibm.storage.hw.common.svc.SVCFCConsistencyGroup;
import com.ibm.storage.hw.common.svc.SVCPITRelationship;
import com.ibm.storage.hw.common.svc.SVCPathIdentification;
import com.ibm.storage.hw.common.svc.SVCSyncConsistencyGroup;
import com.ibm.storage.hw.common.svc.SVCVolumeIdentification;
import com.ibm.storage.hw.common.svc.SyncCGFlags;
import com.ibm.storage.hw.common.svc.SyncFlags;
import com.ibm.storage.hw.results.CommandResult;
import com.ibm.storage.hw.results.GenericPathStateResult;
import com.ibm.storage.hw.results.QueryConsistencyGroupResult;
import com.ibm.storage.hw.results.RelationshipResult;
import com.ibm.storage.hw.results.ServerMappingResult;
import com.ibm.storage.hw.results.svc.SVCPathQueryResult;
import com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * @serial exclude
 */
public final class LSHardwareLayer_Stub extends RemoteStub implements ILSHardwareLayer, IHardwareLayer {
   /**
    * The position of each entry is the operation number that the matching method passes to
    * newCall: addHardwareMapping is 0 and updateHardwareMapping is 11. Reordering, inserting or
    * removing entries would shift those numbers, so every hard-coded index below and the receiving
    * side would have to change with it.
    */
   private static final Operation[] operations = {
      new Operation("com.ibm.storage.hw.results.ServerMappingResult addHardwareMapping(java.lang.String[])"),
      new Operation("com.ibm.storage.hw.results.CommandResult fcCGroupCommand(com.ibm.storage.hw.DeviceServerMapping, com.ibm.storage.hw.common.svc.FCCGFlags, com.ibm.storage.hw.common.svc.SVCFCConsistencyGroup, com.ibm.storage.hw.common.svc.SVCPITRelationship)"),
      new Operation("com.ibm.storage.hw.results.CommandResult fcCommand(com.ibm.storage.hw.DeviceServerMapping[], com.ibm.storage.hw.common.svc.FCFlags, com.ibm.storage.hw.common.svc.SVCVolumeIdentification[], com.ibm.storage.hw.common.svc.SVCVolumeIdentification[])"),
      new Operation("com.ibm.storage.hw.results.CommandResult pathCommand(com.ibm.storage.hw.DeviceServerMapping, com.ibm.storage.hw.common.svc.PathFlags, com.ibm.storage.hw.common.svc.SVCPathIdentification)"),
      new Operation("com.ibm.storage.hw.results.GenericPathStateResult queryAllGenericPaths()"),
      new Operation("com.ibm.storage.hw.results.QueryConsistencyGroupResult queryConsistencyGroup(com.ibm.storage.hw.DeviceServerMapping, com.ibm.storage.hw.common.ConsistencyGroup)"),
      new Operation("com.ibm.storage.hw.results.svc.SVCPathQueryResult queryPaths(com.ibm.storage.hw.DeviceServerMapping[], com.ibm.storage.hw.common.svc.SVCPathIdentification[])"),
      new Operation("com.ibm.storage.hw.results.RelationshipResult queryRelationships(com.ibm.storage.hw.DeviceServerMapping[], com.ibm.storage.hw.common.svc.SVCVolumeIdentification[], com.ibm.storage.hw.common.svc.SVCVolumeIdentification[])"),
      new Operation("com.ibm.storage.hw.results.ServerMappingResult removeHardwareMapping(java.lang.String)"),
      new Operation("com.ibm.storage.hw.results.CommandResult syncCopyCGroupCommand(com.ibm.storage.hw.DeviceServerMapping, com.ibm.storage.hw.common.svc.SyncCGFlags, com.ibm.storage.hw.common.svc.SVCSyncConsistencyGroup, com.ibm.storage.hw.common.svc.SVCContinuousRelationship)"),
      new Operation("com.ibm.storage.hw.results.CommandResult syncCopyCommand(com.ibm.storage.hw.DeviceServerMapping[], com.ibm.storage.hw.common.svc.SyncFlags, com.ibm.storage.hw.common.svc.SVCVolumeIdentification[], com.ibm.storage.hw.common.svc.SVCVolumeIdentification[])"),
      new Operation("com.ibm.storage.hw.results.ServerMappingResult updateHardwareMapping(java.lang.String, java.lang.String[])")
   };
   
   /**
    * Sent with every newCall on the Operation-table path so that both ends can check they agree on
    * the interface. The Method path does not use it; there each call passes its own per-method
    * hash instead.
    */
   private static final long interfaceHash = -2994640963247584998L;
   
   /**
    * Stubs are serializable through RemoteObject, so this fixed value keeps stream compatibility
    * for serialized stub instances.
    */
   private static final long serialVersionUID = 2;
   
   /**
    * Written only by the static initializer and read by every remote method to choose a path. It
    * ends up true only if the invoke lookup and all twelve getMethod lookups succeed.
    */
   private static boolean useNewInvoke;
   /**
    * These Method handles are read only when useNewInvoke is true. Each is looked up on the
    * interface named in the static block: IHardwareMapping for the mapping calls,
    * IHardwareInterfaces for queryAllGenericPaths, and ILSHardwareLayer for the rest.
    */
   private static Method $method_addHardwareMapping_0;
   private static Method $method_fcCGroupCommand_1;
   private static Method $method_fcCommand_2;
   private static Method $method_pathCommand_3;
   private static Method $method_queryAllGenericPaths_4;
   private static Method $method_queryConsistencyGroup_5;
   private static Method $method_queryPaths_6;
   private static Method $method_queryRelationships_7;
   private static Method $method_removeHardwareMapping_8;
   private static Method $method_syncCopyCGroupCommand_9;
   private static Method $method_syncCopyCommand_10;
   private static Method $method_updateHardwareMapping_11;
   
   static {
      // Runs once when the class loads, so the lookup cost is paid once for all instances.
      try {
         // Use RemoteRef.invoke(Remote, Method, Object[], long) when it exists, else the Operation table
         RemoteRef.class.getMethod("invoke", new Class[] {Remote.class, Method.class, Object[].class, long.class});
         // The flag is set before the Method lookups. If any later getMethod fails, control lands
         // in the catch and clears the flag again, so a partly filled set of Method fields is
         // never used.
         useNewInvoke = true;
         
         // The name and parameter types must match the declared interface method exactly.
         // Otherwise getMethod throws NoSuchMethodException, and every method quietly falls back
         // to the Operation-table path.
         $method_addHardwareMapping_0 = IHardwareMapping.class.getMethod("addHardwareMapping", String[].class
            );
         
         $method_fcCGroupCommand_1 = ILSHardwareLayer.class.getMethod("fcCGroupCommand", DeviceServerMapping.class
               , FCCGFlags.class
               , SVCFCConsistencyGroup.class
               , SVCPITRelationship.class
            );
         
         $method_fcCommand_2 = ILSHardwareLayer.class.getMethod("fcCommand", DeviceServerMapping[].class
               , FCFlags.class
               , SVCVolumeIdentification[].class
               , SVCVolumeIdentification[].class
            );
         
         $method_pathCommand_3 = ILSHardwareLayer.class.getMethod("pathCommand", DeviceServerMapping.class
               , PathFlags.class
               , SVCPathIdentification.class
            );
         
         // No parameter classes are given, so this finds the no-argument queryAllGenericPaths
         // only.
         $method_queryAllGenericPaths_4 = IHardwareInterfaces.class.getMethod("queryAllGenericPaths");

         $method_queryConsistencyGroup_5 = ILSHardwareLayer.class.getMethod("queryConsistencyGroup", DeviceServerMapping.class
               , ConsistencyGroup.class
            );
         
         $method_queryPaths_6 = ILSHardwareLayer.class.getMethod("queryPaths", DeviceServerMapping[].class
               , SVCPathIdentification[].class
            );
         
         $method_queryRelationships_7 = ILSHardwareLayer.class.getMethod("queryRelationships", DeviceServerMapping[].class
               , SVCVolumeIdentification[].class
               , SVCVolumeIdentification[].class
            );
         
         $method_removeHardwareMapping_8 = IHardwareMapping.class.getMethod("removeHardwareMapping", String.class
            );
         
         $method_syncCopyCGroupCommand_9 = ILSHardwareLayer.class.getMethod("syncCopyCGroupCommand", DeviceServerMapping.class
               , SyncCGFlags.class
               , SVCSyncConsistencyGroup.class
               , SVCContinuousRelationship.class
            );
         
         $method_syncCopyCommand_10 = ILSHardwareLayer.class.getMethod("syncCopyCommand", DeviceServerMapping[].class
               , SyncFlags.class
               , SVCVolumeIdentification[].class
               , SVCVolumeIdentification[].class
            );
         
         $method_updateHardwareMapping_11 = IHardwareMapping.class.getMethod("updateHardwareMapping", String.class
               , String[].class

            );
      }catch (NoSuchMethodException e) {
         // Reached when RemoteRef lacks the four-argument invoke or any interface method lookup
         // fails. From then on every call uses operations and interfaceHash.
         useNewInvoke = false;
      }
   }
   
   /**
    * Constructor for distributed object LSHardwareLayer
    */
   public LSHardwareLayer_Stub() {
      // RemoteObject leaves ref null in this form. When a serialized stub is read back,
      // RemoteObject's own deserialization restores ref before any call is made.
      super();
   }
   
   /**
    * Constructor for a client stub object for distributed object LSHardwareLayer
    * @see java.rmi.server.RemoteStub
    * @param ref The remote ref to associate with this stub object
    */
   public LSHardwareLayer_Stub(RemoteRef ref) {
      // The given ref is the connection used by every remote call on this stub.
      super(ref);
   }
   
   /**
    * Remote call of addHardwareMapping.
    * @see com.ibm.storage.hw.IHardwareMapping#addHardwareMapping(String[])
    */
   public ServerMappingResult addHardwareMapping(String[] p_arg_0) throws RemoteException {
      try {
         // The branch depends only on the static flag, so every call on every instance takes the
         // same path.
         if (useNewInvoke) {
            // The String[] is wrapped as the single element of the Object[], so it travels as one
            // argument rather than being spread into several. The long literal is this method's
            // own hash, which identifies the operation to the remote side on this path.
            Object result = ref.invoke(this, $method_addHardwareMapping_0, new Object[] {p_arg_0
            }, 7774703665381668451L);
            // A null result passes the cast unchanged. A result of another type throws
            // ClassCastException, which the RuntimeException clause below rethrows as is.
            return (ServerMappingResult) result;
         }

         // Operation number 0 selects the addHardwareMapping entry in operations. interfaceHash
         // lets the receiving side reject a mismatched interface.
         RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
         try {
            ObjectOutput objectOutput = call.getOutputStream();
            // The whole array is serialized as one object, and a null array is written as null.
            // Any IOException here becomes a MarshalException before anything is sent.
            objectOutput.writeObject(p_arg_0);
         }catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         // Sends the marshalled arguments and waits for the reply. An exception thrown by the
         // remote method surfaces from this call and is then sorted by the outer catch clauses.
         ref.invoke(call);
         ServerMappingResult result;
         try {
            ObjectInput objectInput = call.getInputStream();
            // Exactly one object, the return value, is read back. Its cast follows the same null
            // and type rules as on the Method path.
            result = (ServerMappingResult) objectInput.readObject();
         }catch (IOException e) {
            // Both I/O failures and an unknown result class are reported as UnmarshalException.
            // That is a RemoteException, so the outer clause passes it on unwrapped.
            throw new UnmarshalException("error unmarshalling return", e);
         }catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }finally {
            // The finally block releases the call whether reading succeeded or failed. Without it,
            // a failed read would leave the call's connection unreleased.
            ref.done(call);
         }
         return result;
      }catch (RuntimeException e) {
         throw e;
      }catch (RemoteException e) {
         throw e;
      }catch (Exception e) {
         // The method declares only RemoteException, so any other checked exception from
         // ref.invoke is wrapped here instead of escaping undeclared.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Remote call of fcCGroupCommand.
    * @see com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer#fcCGroupCommand(DeviceServerMapping, FCCGFlags, SVCFCConsistencyGroup, SVCPITRelationship)
    */
   public CommandResult fcCGroupCommand(DeviceServerMapping p_arg_0, FCCGFlags p_arg_1, SVCFCConsistencyGroup p_arg_2, SVCPITRelationship p_arg_3)
    throws RemoteException {
      try {
         if (useNewInvoke) {
            // The four arguments go into the Object[] in parameter order, and that order is what
            // the remote side receives. A null argument is carried as a null element.
            Object result = ref.invoke(this, $method_fcCGroupCommand_1, new Object[] {p_arg_0, p_arg_1, p_arg_2, p_arg_3
            }, -7351225261483618960L);
            return (CommandResult) result;
         }

         // Operation number 1 selects the fcCGroupCommand entry. It must stay aligned with that
         // entry's position in operations.
         RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
         try {
            ObjectOutput objectOutput = call.getOutputStream();
            // The arguments are written in parameter order because the receiving side reads them
            // back in the same sequence. Swapping two writes would hand the remote method
            // mismatched values or fail to unmarshal.
            objectOutput.writeObject(p_arg_0);
            objectOutput.writeObject(p_arg_1);
            objectOutput.writeObject(p_arg_2);
            objectOutput.writeObject(p_arg_3);
         }catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         ref.invoke(call);
         CommandResult result;
         try {
            ObjectInput objectInput = call.getInputStream();
            result = (CommandResult) objectInput.readObject();
         }catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }finally {
            ref.done(call);
         }
         return result;
      }catch (RuntimeException e) {
         throw e;
      }catch (RemoteException e) {
         throw e;
      }catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Remote call of fcCommand.
    * @see com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer#fcCommand(DeviceServerMapping[], FCFlags, SVCVolumeIdentification[], SVCVolumeIdentification[])
    */
   public CommandResult fcCommand(DeviceServerMapping[] p_arg_0, FCFlags p_arg_1, SVCVolumeIdentification[] p_arg_2, SVCVolumeIdentification[] p_arg_3)
    throws RemoteException {
      try {
         if (useNewInvoke) {
            // Both SVCVolumeIdentification arrays have the same type and are told apart only by
            // their position in this array.
            Object result = ref.invoke(this, $method_fcCommand_2, new Object[] {p_arg_0, p_arg_1, p_arg_2, p_arg_3
            }, 7505343650191890419L);
            return (CommandResult) result;
         }

         // Operation number 2 selects the fcCommand entry.
         RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
         try {
            ObjectOutput objectOutput = call.getOutputStream();
            // Each array argument is serialized whole, including its elements, as a single object
            // in the stream.
            objectOutput.writeObject(p_arg_0);
            objectOutput.writeObject(p_arg_1);
            objectOutput.writeObject(p_arg_2);
            objectOutput.writeObject(p_arg_3);
         }catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         ref.invoke(call);
         CommandResult result;
         try {
            ObjectInput objectInput = call.getInputStream();
            result = (CommandResult) objectInput.readObject();
         }catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }finally {
            ref.done(call);
         }
         return result;
      }catch (RuntimeException e) {
         throw e;
      }catch (RemoteException e) {
         throw e;
      }catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Remote call of pathCommand.
    * @see com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer#pathCommand(DeviceServerMapping, PathFlags, SVCPathIdentification)
    */
   public CommandResult pathCommand(DeviceServerMapping p_arg_0, PathFlags p_arg_1, SVCPathIdentification p_arg_2)
    throws RemoteException {
      try {
         if (useNewInvoke) {
            // Three arguments are passed here, matching the three parameter classes used for the
            // pathCommand Method lookup.
            Object result = ref.invoke(this, $method_pathCommand_3, new Object[] {p_arg_0, p_arg_1, p_arg_2
            }, 918679068816973884L);
            return (CommandResult) result;
         }

         // Operation number 3 selects the pathCommand entry.
         RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
         try {
            ObjectOutput objectOutput = call.getOutputStream();
            objectOutput.writeObject(p_arg_0);
            objectOutput.writeObject(p_arg_1);
            objectOutput.writeObject(p_arg_2);
         }catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         ref.invoke(call);
         CommandResult result;
         try {
            ObjectInput objectInput = call.getInputStream();
            result = (CommandResult) objectInput.readObject();
         }catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }finally {
            ref.done(call);
         }
         return result;
      }catch (RuntimeException e) {
         throw e;
      }catch (RemoteException e) {
         throw e;
      }catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Remote call of queryAllGenericPaths.
    * @see com.ibm.storage.hw.IHardwareInterfaces#queryAllGenericPaths()
    */
   public GenericPathStateResult queryAllGenericPaths() throws RemoteException {
      try {
         if (useNewInvoke) {
            // The method has no parameters, so null is passed instead of an argument array.
            Object result = ref.invoke(this, $method_queryAllGenericPaths_4, null, 79149619942558400L);
            return (GenericPathStateResult) result;
         }

         // Operation number 4 selects queryAllGenericPaths. With no arguments, the output stream
         // is never opened, and the call goes straight to invoke.
         RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);

         ref.invoke(call);
         GenericPathStateResult result;
         try {
            ObjectInput objectInput = call.getInputStream();
            result = (GenericPathStateResult) objectInput.readObject();
         }catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }finally {
            ref.done(call);
         }
         return result;
      }catch (RuntimeException e) {
         throw e;
      }catch (RemoteException e) {
         throw e;
      }catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Remote call of queryConsistencyGroup.
    * @see com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer#queryConsistencyGroup(DeviceServerMapping, ConsistencyGroup)
    */
   public QueryConsistencyGroupResult queryConsistencyGroup(DeviceServerMapping p_arg_0, ConsistencyGroup p_arg_1)
    throws RemoteException {
      try {
         if (useNewInvoke) {
            // The DeviceServerMapping goes first and the ConsistencyGroup second, matching the
            // parameter order of the looked-up Method.
            Object result = ref.invoke(this, $method_queryConsistencyGroup_5, new Object[] {p_arg_0, p_arg_1
            }, -3963070818322737430L);
            return (QueryConsistencyGroupResult) result;
         }

         // Operation number 5 selects the queryConsistencyGroup entry.
         RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
         try {
            ObjectOutput objectOutput = call.getOutputStream();
            objectOutput.writeObject(p_arg_0);
            objectOutput.writeObject(p_arg_1);
         }catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         ref.invoke(call);
         QueryConsistencyGroupResult result;
         try {
            ObjectInput objectInput = call.getInputStream();
            result = (QueryConsistencyGroupResult) objectInput.readObject();
         }catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }finally {
            ref.done(call);
         }
         return result;
      }catch (RuntimeException e) {
         throw e;
      }catch (RemoteException e) {
         throw e;
      }catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Remote call of queryPaths.
    * @see com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer#queryPaths(DeviceServerMapping[], SVCPathIdentification[])
    */
   public SVCPathQueryResult queryPaths(DeviceServerMapping[] p_arg_0, SVCPathIdentification[] p_arg_1) throws RemoteException {
      try {
         if (useNewInvoke) {
            // Both arrays are passed as two separate elements, so the remote side gets them as two
            // arguments rather than a flattened list.
            Object result = ref.invoke(this, $method_queryPaths_6, new Object[] {p_arg_0, p_arg_1
            }, -8998790737108506235L);
            return (SVCPathQueryResult) result;
         }

         // Operation number 6 selects the queryPaths entry.
         RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
         try {
            ObjectOutput objectOutput = call.getOutputStream();
            objectOutput.writeObject(p_arg_0);
            objectOutput.writeObject(p_arg_1);
         }catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         ref.invoke(call);
         SVCPathQueryResult result;
         try {
            ObjectInput objectInput = call.getInputStream();
            result = (SVCPathQueryResult) objectInput.readObject();
         }catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }finally {
            ref.done(call);
         }
         return result;
      }catch (RuntimeException e) {
         throw e;
      }catch (RemoteException e) {
         throw e;
      }catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Remote call of queryRelationships.
    * @see com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer#queryRelationships(DeviceServerMapping[], SVCVolumeIdentification[], SVCVolumeIdentification[])
    */
   public RelationshipResult queryRelationships(DeviceServerMapping[] p_arg_0, SVCVolumeIdentification[] p_arg_1, SVCVolumeIdentification[] p_arg_2)
    throws RemoteException {
      try {
         if (useNewInvoke) {
            // The two SVCVolumeIdentification arrays follow the mapping array in parameter order,
            // and only that order distinguishes them.
            Object result = ref.invoke(this, $method_queryRelationships_7, new Object[] {p_arg_0, p_arg_1, p_arg_2
            }, 7644964713153201089L);
            return (RelationshipResult) result;
         }

         // Operation number 7 selects the queryRelationships entry.
         RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
         try {
            ObjectOutput objectOutput = call.getOutputStream();
            objectOutput.writeObject(p_arg_0);
            objectOutput.writeObject(p_arg_1);
            objectOutput.writeObject(p_arg_2);
         }catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         ref.invoke(call);
         RelationshipResult result;
         try {
            ObjectInput objectInput = call.getInputStream();
            result = (RelationshipResult) objectInput.readObject();
         }catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }finally {
            ref.done(call);
         }
         return result;
      }catch (RuntimeException e) {
         throw e;
      }catch (RemoteException e) {
         throw e;
      }catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Remote call of removeHardwareMapping.
    * @see com.ibm.storage.hw.IHardwareMapping#removeHardwareMapping(String)
    */
   public ServerMappingResult removeHardwareMapping(String p_arg_0) throws RemoteException {
      try {
         if (useNewInvoke) {
            // A single String is wrapped in a one-element Object[]; a null String is sent as a
            // null element.
            Object result = ref.invoke(this, $method_removeHardwareMapping_8, new Object[] {p_arg_0
            }, 2156052755256697695L);
            return (ServerMappingResult) result;
         }

         // Operation number 8 selects the removeHardwareMapping entry.
         RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
         try {
            ObjectOutput objectOutput = call.getOutputStream();
            objectOutput.writeObject(p_arg_0);
         }catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         ref.invoke(call);
         ServerMappingResult result;
         try {
            ObjectInput objectInput = call.getInputStream();
            result = (ServerMappingResult) objectInput.readObject();
         }catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }finally {
            ref.done(call);
         }
         return result;
      }catch (RuntimeException e) {
         throw e;
      }catch (RemoteException e) {
         throw e;
      }catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Remote call of syncCopyCGroupCommand.
    * @see com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer#syncCopyCGroupCommand(DeviceServerMapping, SyncCGFlags, SVCSyncConsistencyGroup, SVCContinuousRelationship)
    */
   public CommandResult syncCopyCGroupCommand(DeviceServerMapping p_arg_0, SyncCGFlags p_arg_1, SVCSyncConsistencyGroup p_arg_2, SVCContinuousRelationship p_arg_3)
    throws RemoteException {
      try {
         if (useNewInvoke) {
            // Four arguments are passed in parameter order, matching the types used when this
            // Method was looked up.
            Object result = ref.invoke(this, $method_syncCopyCGroupCommand_9, new Object[] {p_arg_0, p_arg_1, p_arg_2, p_arg_3
            }, -3531819818287875751L);
            return (CommandResult) result;
         }

         // Operation number 9 selects the syncCopyCGroupCommand entry.
         RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
         try {
            ObjectOutput objectOutput = call.getOutputStream();
            objectOutput.writeObject(p_arg_0);
            objectOutput.writeObject(p_arg_1);
            objectOutput.writeObject(p_arg_2);
            objectOutput.writeObject(p_arg_3);
         }catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         ref.invoke(call);
         CommandResult result;
         try {
            ObjectInput objectInput = call.getInputStream();
            result = (CommandResult) objectInput.readObject();
         }catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }finally {
            ref.done(call);
         }
         return result;
      }catch (RuntimeException e) {
         throw e;
      }catch (RemoteException e) {
         throw e;
      }catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Remote call of syncCopyCommand.
    * @see com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer#syncCopyCommand(DeviceServerMapping[], SyncFlags, SVCVolumeIdentification[], SVCVolumeIdentification[])
    */
   public CommandResult syncCopyCommand(DeviceServerMapping[] p_arg_0, SyncFlags p_arg_1, SVCVolumeIdentification[] p_arg_2, SVCVolumeIdentification[] p_arg_3)
    throws RemoteException {
      try {
         if (useNewInvoke) {
            // As in fcCommand, the two volume arrays have the same type and are told apart only by
            // position.
            Object result = ref.invoke(this, $method_syncCopyCommand_10, new Object[] {p_arg_0, p_arg_1, p_arg_2, p_arg_3
            }, 6973744832805236880L);
            return (CommandResult) result;
         }

         // Operation number 10 selects the syncCopyCommand entry.
         RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
         try {
            ObjectOutput objectOutput = call.getOutputStream();
            objectOutput.writeObject(p_arg_0);
            objectOutput.writeObject(p_arg_1);
            objectOutput.writeObject(p_arg_2);
            objectOutput.writeObject(p_arg_3);
         }catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         ref.invoke(call);
         CommandResult result;
         try {
            ObjectInput objectInput = call.getInputStream();
            result = (CommandResult) objectInput.readObject();
         }catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }finally {
            ref.done(call);
         }
         return result;
      }catch (RuntimeException e) {
         throw e;
      }catch (RemoteException e) {
         throw e;
      }catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * Remote call of updateHardwareMapping.
    * @see com.ibm.storage.hw.IHardwareMapping#updateHardwareMapping(String, String[])
    */
   public ServerMappingResult updateHardwareMapping(String p_arg_0, String[] p_arg_1) throws RemoteException {
      try {
         if (useNewInvoke) {
            // The String key comes first and the String[] second. Both go in as single elements,
            // so the array is not spread into separate arguments.
            Object result = ref.invoke(this, $method_updateHardwareMapping_11, new Object[] {p_arg_0, p_arg_1
            }, 4581638416649758996L);
            return (ServerMappingResult) result;
         }

         // Operation number 11 selects updateHardwareMapping, the last entry in operations.
         RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
         try {
            ObjectOutput objectOutput = call.getOutputStream();
            // The String is written before the array, matching the parameter order the receiving
            // side reads back.
            objectOutput.writeObject(p_arg_0);
            objectOutput.writeObject(p_arg_1);
         }catch (IOException e) {
            throw new MarshalException("error marshalling arguments", e);
         }

         ref.invoke(call);
         ServerMappingResult result;
         try {
            ObjectInput objectInput = call.getInputStream();
            result = (ServerMappingResult) objectInput.readObject();
         }catch (IOException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }catch (ClassNotFoundException e) {
            throw new UnmarshalException("error unmarshalling return", e);
         }finally {
            // As in every method here, the call is released in finally so that a failed read does
            // not leave it open.
            ref.done(call);
         }
         return result;
      }catch (RuntimeException e) {
         throw e;
      }catch (RemoteException e) {
         throw e;
      }catch (Exception e) {
         // Only checked exceptions that are neither RemoteException nor runtime reach this wrap.
         // The caller therefore sees at most RemoteException or an unchecked exception.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
}
