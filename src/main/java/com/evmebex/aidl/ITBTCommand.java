/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.evmebex.aidl;
/** The commands ServiceTurnByTurn takes from a bound client. */
public interface ITBTCommand extends android.os.IInterface
{
  /** Default implementation for ITBTCommand. */
  public static class Default implements com.evmebex.aidl.ITBTCommand
  {
    /**
     * Does nothing, like the rest of Default: with a Default as the fallback, a registration the
     * remote side did not handle is simply lost.
     */
    @Override public void registerCallback(com.evmebex.aidl.ITBTCallback callback) throws android.os.RemoteException
    {
    }
    @Override public void unregisterCallback(com.evmebex.aidl.ITBTCallback callback) throws android.os.RemoteException
    {
    }
    /** Skips the next waypoint; answered by skipSuccessful or skipNotPossible. */
    @Override public void skipNextWaypoint() throws android.os.RemoteException
    {
    }
    /** Ends turn-by-turn; every client hears tbtServiceWantsToStop. */
    @Override public void stopTBT(boolean isFromAndroidAuto) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // A Default has no Binder, so null.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.evmebex.aidl.ITBTCommand
  {
    /**
     * Token that every command Parcel starts with and that enforceInterface checks on the service
     * side; it must equal the string the service's Stub attaches.
     */
    private static final java.lang.String DESCRIPTOR = "com.evmebex.aidl.ITBTCommand";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Lets asInterface hand back this object itself when the caller is in the same process, so
      // commands then run as plain calls.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.evmebex.aidl.ITBTCommand interface,
     * generating a proxy if needed.
     */
    public static com.evmebex.aidl.ITBTCommand asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        // No binder, no command object: null comes back, not a Proxy.
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.evmebex.aidl.ITBTCommand))) {
        return ((com.evmebex.aidl.ITBTCommand)iin);
      }
      // A cross-process binder gets a fresh Proxy on each call.
      return new com.evmebex.aidl.ITBTCommand.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Dispatches commands by code; every known case checks the token first, so a Parcel from
      // another interface is refused before any argument is read.
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_registerCallback:
        {
          data.enforceInterface(descriptor);
          com.evmebex.aidl.ITBTCallback _arg0;
          // The callback's binder becomes an ITBTCallback: the original object if it lives in this
          // process, null if none was sent, otherwise a new Proxy.
          _arg0 = com.evmebex.aidl.ITBTCallback.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback:
        {
          data.enforceInterface(descriptor);
          com.evmebex.aidl.ITBTCallback _arg0;
          // For a remote client this is a new Proxy too, not the object registerCallback received,
          // so matching a callback to unregister has to go by asBinder().
          _arg0 = com.evmebex.aidl.ITBTCallback.Stub.asInterface(data.readStrongBinder());
          this.unregisterCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_skipNextWaypoint:
        {
          data.enforceInterface(descriptor);
          this.skipNextWaypoint();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stopTBT:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          // Nonzero reads as true, as written by the Proxy's 1 or 0.
          _arg0 = (0!=data.readInt());
          this.stopTBT(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.evmebex.aidl.ITBTCommand
    {
      /**
       * The service's binder; every command goes through its transact.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void registerCallback(com.evmebex.aidl.ITBTCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A Stub callback passes itself as the binder and a Proxy passes the binder it wraps;
          // null goes as a null binder, which arrives as a null callback.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // Synchronous call (flags 0): the caller blocks until the service's registerCallback has
          // returned.
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          // Only a code the service did not handle, with a fallback set, is redirected to the
          // default.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerCallback(callback);
            return;
          }
          // Rethrows an exception the service side wrote into the reply.
          _reply.readException();
        }
        finally {
          // The Parcels are recycled even when transact throws, so none is lost from the pool.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unregisterCallback(com.evmebex.aidl.ITBTCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterCallback(callback);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /** Skips the next waypoint; answered by skipSuccessful or skipNotPossible. */
      @Override public void skipNextWaypoint() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_skipNextWaypoint, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().skipNextWaypoint();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /** Ends turn-by-turn; every client hears tbtServiceWantsToStop. */
      @Override public void stopTBT(boolean isFromAndroidAuto) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The boolean goes as an int, 1 or 0.
          _data.writeInt(((isFromAndroidAuto)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopTBT, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopTBT(isFromAndroidAuto);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Process-wide fallback for all command proxies, set once by setDefaultImpl.
       */
      public static com.evmebex.aidl.ITBTCommand sDefaultImpl;
    }
    /**
     * One code per method in declaration order, starting at FIRST_CALL_TRANSACTION; a client and
     * service built with a different order would call the wrong method.
     */
    static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_skipNextWaypoint = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_stopTBT = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    /**
     * First non-null wins: once a fallback is set, or when impl is null, nothing changes and false
     * is returned.
     */
    public static boolean setDefaultImpl(com.evmebex.aidl.ITBTCommand impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.evmebex.aidl.ITBTCommand getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void registerCallback(com.evmebex.aidl.ITBTCallback callback) throws android.os.RemoteException;
  public void unregisterCallback(com.evmebex.aidl.ITBTCallback callback) throws android.os.RemoteException;
  /** Skips the next waypoint; answered by skipSuccessful or skipNotPossible. */
  public void skipNextWaypoint() throws android.os.RemoteException;
  /** Ends turn-by-turn; every client hears tbtServiceWantsToStop. */
  public void stopTBT(boolean isFromAndroidAuto) throws android.os.RemoteException;
}
