/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.evmebex.aidl;
/** What ServiceTurnByTurn reports to a bound client (the car session, the planner). */
public interface ITBTCallback extends android.os.IInterface
{
  /** Default implementation for ITBTCallback. */
  public static class Default implements com.evmebex.aidl.ITBTCallback
  {
    /** The state in MotobitApplication.stateTurnByTurn changed (progress, arrival, end). */
    @Override public void stateChangedTBT() throws android.os.RemoteException
    {
    }
    /**
     * Like every method of Default, does nothing, so a Default installed through setDefaultImpl
     * quietly drops a skip reply that the remote side did not handle.
     */
    @Override public void skipSuccessful() throws android.os.RemoteException
    {
    }
    @Override public void skipNotPossible() throws android.os.RemoteException
    {
    }
    /**
     * The boolean crosses Binder as an int, 1 for true and 0 for false.
     */
    @Override public void tbtServiceWantsToStop(boolean isFromAndroidAuto) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // Returns null because a Default has no Binder behind it, so handing one to registerCallback
      // would send a null binder.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.evmebex.aidl.ITBTCallback
  {
    /**
     * Interface token written first into every call's Parcel and checked by enforceInterface on
     * the receiving side; it is also the key queryLocalInterface looks up, so both ends must use
     * the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.evmebex.aidl.ITBTCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR so that asInterface, in the same process, gets it
      // back from queryLocalInterface and calls it directly instead of through a Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.evmebex.aidl.ITBTCallback interface,
     * generating a proxy if needed.
     */
    public static com.evmebex.aidl.ITBTCallback asInterface(android.os.IBinder obj)
    {
      // A null binder, such as one read from a Parcel where the caller wrote null, gives a null
      // callback rather than a Proxy.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A local object is returned as is; its methods then run directly on the caller's thread,
      // without Parcels.
      if (((iin!=null)&&(iin instanceof com.evmebex.aidl.ITBTCallback))) {
        return ((com.evmebex.aidl.ITBTCallback)iin);
      }
      // Otherwise each call wraps the remote binder in a new Proxy, so two calls with the same
      // binder give two different objects.
      return new com.evmebex.aidl.ITBTCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      // Dispatches on the code the Proxy sent; each known case checks the token, calls this
      // object's method and writes the success marker that the Proxy's readException expects.
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_stateChangedTBT:
        {
          data.enforceInterface(descriptor);
          this.stateChangedTBT();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_skipSuccessful:
        {
          data.enforceInterface(descriptor);
          this.skipSuccessful();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_skipNotPossible:
        {
          data.enforceInterface(descriptor);
          this.skipNotPossible();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_tbtServiceWantsToStop:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          // Any nonzero int reads as true, matching the Proxy's 1 or 0.
          _arg0 = (0!=data.readInt());
          this.tbtServiceWantsToStop(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes outside this interface go to Binder.onTransact, which handles the system codes
          // and returns false for unknown ones.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.evmebex.aidl.ITBTCallback
    {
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
      /** The state in MotobitApplication.stateTurnByTurn changed (progress, arrival, end). */
      @Override public void stateChangedTBT() throws android.os.RemoteException
      {
        // Both Parcels come from the pool and go back to it in the finally block, also when
        // transact throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 makes the call synchronous: the caller waits until the client's onTransact has
          // returned.
          boolean _status = mRemote.transact(Stub.TRANSACTION_stateChangedTBT, _data, _reply, 0);
          // A false status means the remote side did not handle the code; only then, and only with
          // a default set, does the default get the call instead.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stateChangedTBT();
            return;
          }
          // Rethrows an exception the remote side wrote into the reply; after writeNoException it
          // returns normally.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void skipSuccessful() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_skipSuccessful, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().skipSuccessful();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void skipNotPossible() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_skipNotPossible, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().skipNotPossible();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void tbtServiceWantsToStop(boolean isFromAndroidAuto) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((isFromAndroidAuto)?(1):(0)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_tbtServiceWantsToStop, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().tbtServiceWantsToStop(isFromAndroidAuto);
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
       * One fallback shared by every Proxy of this interface in the process; set through
       * setDefaultImpl.
       */
      public static com.evmebex.aidl.ITBTCallback sDefaultImpl;
    }
    /**
     * Codes follow the order of the methods in the interface, from FIRST_CALL_TRANSACTION up; both
     * ends must agree on them, so a different order on one side calls the wrong method.
     */
    static final int TRANSACTION_stateChangedTBT = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_skipSuccessful = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_skipNotPossible = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_tbtServiceWantsToStop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    /**
     * Only the first non-null implementation is kept: later calls, and any call with null, return
     * false and leave it unchanged.
     */
    public static boolean setDefaultImpl(com.evmebex.aidl.ITBTCallback impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.evmebex.aidl.ITBTCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /** The state in MotobitApplication.stateTurnByTurn changed (progress, arrival, end). */
  public void stateChangedTBT() throws android.os.RemoteException;
  public void skipSuccessful() throws android.os.RemoteException;
  public void skipNotPossible() throws android.os.RemoteException;
  public void tbtServiceWantsToStop(boolean isFromAndroidAuto) throws android.os.RemoteException;
}
