/*
 * Defines a Binder IPC contract for a music playback service. It pairs a server-side Stub, which
 * unpacks incoming Parcels and calls the abstract operations, with a client-side Proxy, which
 * packs arguments, sends them through an IBinder and unpacks the reply. A client gets an
 * IMusicService from asInterface. That returns the Stub object itself when it lives in the
 * caller's process and wraps the binder in a Proxy otherwise. Each of the 44 operations has a
 * fixed transaction code, and the Proxy method and the Stub case for that code must write and read
 * the same values in the same order.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import jn.jmobilemediaapp.musicplayer.tempo.helpers.TrackInfo;

/**
 * Declares the 44 operations both sides share. Extending IInterface adds asBinder, which Stub
 * answers with itself and Proxy with the remote binder it wraps. Adding, removing or retyping an
 * operation here means changing its Stub case and its Proxy method together, or the two sides stop
 * agreeing on the Parcel layout.
 */
public interface IMusicService extends IInterface
{
    /**
     * A concrete subclass supplies every abstract operation, and onTransact turns each incoming
     * Parcel into one call on that subclass. Because Stub is abstract and implements
     * IMusicService, the compiler rejects a subclass that leaves any operation out.
     */
    static abstract class Stub extends Binder implements IMusicService
    {
        /**
         * attachInterface ties this object to the descriptor string, so a later
         * queryLocalInterface with the same string returns this object. Without it, asInterface
         * would wrap even a same-process Stub in a Proxy, and every call would be marshalled
         * through Parcels. The descriptor must be spelled identically in the constructor, in
         * asInterface, in every enforceInterface and writeInterfaceToken call, and in the
         * descriptor reply. enforceInterface throws SecurityException when the token in a request
         * differs.
         */
        public Stub()
        {
            this.attachInterface(this, "jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
        }

        /**
         * A null binder yields null rather than a Proxy around nothing. Otherwise
         * queryLocalInterface returns the attached object only when the binder was created in this
         * process. The instanceof check keeps an object attached under this descriptor but of
         * another type from being cast. In the same process, getQueue() on the result reaches the
         * implementation directly and gets whatever array it returns. For a remote binder, each
         * call builds a new Proxy, and getQueue() returns a fresh array read from the reply.
         */
        public static IMusicService asInterface(IBinder obj)
        {
            if(obj == null)
                return null;
            IInterface iinterface = obj.queryLocalInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
            if(iinterface != null && (iinterface instanceof IMusicService))
                return (IMusicService)iinterface;
            else
                return new IMusicService.Stub.Proxy(obj);
        }

        /**
         * Stub is itself the Binder, so the object and its binder are the same instance.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * code selects the operation. data holds the request a Proxy wrote, and reply receives
         * what goes back. Returning true tells Binder the code was handled. Each numbered case
         * follows the same order: check the token, read arguments in the order the Proxy wrote
         * them, call the operation, write the exception header, then write any result. flags is
         * not consulted here and is only passed on to the superclass.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch(code)
            {
            // Codes not listed below go to Binder's own onTransact. It handles the platform's
            // built-in codes and otherwise reports the code as unhandled, so an unknown code never
            // reaches an operation.
            default:
                return super.onTransact(code, data, reply, flags);

            // This is the value of IBinder.INTERFACE_TRANSACTION, which the platform sends to ask
            // a binder which interface it serves. That is why this reply holds only the
            // descriptor, with no token check and no exception header.
            case 1598968902:
                reply.writeString("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                return true;

            // Each numbered case starts with enforceInterface. It reads the token the Proxy wrote
            // first and throws SecurityException if that token names another descriptor, so a
            // request meant for another interface never reaches the implementation.
            case 1:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                String s = data.readString();
                setDataSource(s);
                reply.writeNoException();
                return true;

            // The fields are read as array, int, long, int, exactly as the Proxy writes them. A
            // Parcel carries no type tags, so reading a long where an int was written would
            // consume the wrong bytes and misread every later field. createLongArray returns null
            // when the Proxy passed a null array.
            case 2:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long al[] = data.createLongArray();
                int i = data.readInt();
                long l = data.readLong();
                int j = data.readInt();
                playTracks(al, i, l, j);
                reply.writeNoException();
                return true;

            case 3:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                play();
                reply.writeNoException();
                return true;

            case 4:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                pause();
                reply.writeNoException();
                return true;

            case 5:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                resume();
                reply.writeNoException();
                return true;

            // A boolean travels as an int. The Proxy writes 1 or 0, and any nonzero value read
            // here counts as true.
            case 6:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                boolean flag = data.readInt() != 0;
                setShuffle(flag);
                reply.writeNoException();
                return true;

            case 7:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                next();
                reply.writeNoException();
                return true;

            // The layout matches case 2 (array, int, long, int), but the Proxy names the fields
            // listType, listId and position. The first int is therefore a list type here, whereas
            // in case 2 it is a position, and the last int is a position here, whereas in case 2
            // it is a source type.
            case 8:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long al1[] = data.createLongArray();
                int k = data.readInt();
                long l1 = data.readLong();
                int l2 = data.readInt();
                queueTracks(al1, k, l1, l2);
                reply.writeNoException();
                return true;

            // The single int is handed to skipToIndex unchanged; nothing here checks its range
            // against the queue.
            case 9:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int i1 = data.readInt();
                skipToIndex(i1);
                reply.writeNoException();
                return true;

            case 10:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int j1 = data.readInt();
                setShuffleMode(j1);
                reply.writeNoException();
                return true;

            case 11:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int k1 = data.readInt();
                setRepeatMode(k1);
                reply.writeNoException();
                return true;

            // The first int read becomes the from argument and the second the to argument.
            // Swapping the reads would reverse every move a client asks for.
            case 12:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int k3 = data.readInt();
                int i3 = data.readInt();
                moveQueueItem(k3, i3);
                reply.writeNoException();
                return true;

            case 13:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                stop();
                reply.writeNoException();
                return true;

            case 14:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                rewind();
                reply.writeNoException();
                return true;

            // The result is written after the exception header as 1 for true and 0 for false, and
            // the Proxy decodes it with a nonzero test.
            case 15:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                boolean flag1 = isPlaying();
                reply.writeNoException();
                reply.writeInt(flag1 ? 1 : 0);
                return true;

            // writeLongArray writes a length of -1 for a null array, and the Proxy's
            // createLongArray turns that back into null. A null queue therefore arrives as null,
            // while an empty queue arrives as an empty array.
            case 16:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long al2[] = getQueue();
                reply.writeNoException();
                reply.writeLongArray(al2);
                return true;

            // The int position is passed to getQueueItemId as read, and the long id it returns
            // follows the header.
            case 17:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int i2 = data.readInt();
                long l3 = getQueueItemId(i2);
                reply.writeNoException();
                reply.writeLong(l3);
                return true;

            case 18:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int j2 = getCurrentIndex();
                reply.writeNoException();
                reply.writeInt(j2);
                return true;

            case 19:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int k2 = getQueuePosition();
                reply.writeNoException();
                reply.writeInt(k2);
                return true;

            // The position argument is an int and the track type comes back as an int; both are
            // passed through unchanged.
            case 20:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int k4 = data.readInt();
                int i4 = getTrackType(k4);
                reply.writeNoException();
                reply.writeInt(i4);
                return true;

            case 21:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int j3 = getRepeatMode();
                reply.writeNoException();
                reply.writeInt(j3);
                return true;

            // The int array round-trips the same way as the long array in case 16, so a null
            // shuffle order stays null.
            case 22:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int ai[] = getShuffleOrder();
                reply.writeNoException();
                reply.writeIntArray(ai);
                return true;

            case 23:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long l4 = getDurationMs();
                reply.writeNoException();
                reply.writeLong(l4);
                return true;

            // getPosition and getDurationMs both travel as 8-byte longs, so their values keep
            // their full range across the call.
            case 24:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long l5 = getPosition();
                reply.writeNoException();
                reply.writeLong(l5);
                return true;

            case 25:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long l6 = data.readLong();
                // The value removeTrackAt returns is sent back after the header, so the caller
                // learns how many items the implementation removed.
                long l7 = removeTrackAt(l6);
                reply.writeNoException();
                reply.writeLong(l7);
                return true;

            case 26:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long l8 = data.readLong();
                skipToTrack(l8);
                reply.writeNoException();
                return true;

            case 27:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long l9 = getCurrentTrackId();
                reply.writeNoException();
                reply.writeLong(l9);
                return true;

            // The TrackInfo is preceded by a presence flag: 1 followed by the object's own fields,
            // or 0 alone for null. The flag value 1 given to writeToParcel is
            // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return value.
            // TrackInfo's writeToParcel and its CREATOR must read back exactly what was written.
            case 28:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                TrackInfo trackinfo2 = getCurrentTrack();
                reply.writeNoException();
                if(trackinfo2 != null)
                {
                    reply.writeInt(1);
                    trackinfo2.writeToParcel(reply, 1);
                } else
                {
                    reply.writeInt(0);
                }
                return true;

            // The int index is read before getTrackAt runs, and the reply uses the same
            // presence-flag layout as case 28. For example, an index the implementation answers
            // with null produces a reply holding only the header and a 0.
            case 29:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int i5 = data.readInt();
                TrackInfo trackinfo1 = getTrackAt(i5);
                reply.writeNoException();
                if(trackinfo1 != null)
                {
                    reply.writeInt(1);
                    trackinfo1.writeToParcel(reply, 1);
                } else
                {
                    reply.writeInt(0);
                }
                return true;

            case 30:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long l10 = getAlbumId();
                reply.writeNoException();
                reply.writeLong(l10);
                return true;

            case 31:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long l11 = getArtistId();
                reply.writeNoException();
                reply.writeLong(l11);
                return true;

            case 32:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long l12 = getTrackId();
                reply.writeNoException();
                reply.writeLong(l12);
                return true;

            // The audio session id is written as a long to match the long return type of
            // getAudioSessionId. Case 44 writes getSessionId as an int, so the two must not be
            // confused when either type is changed.
            case 33:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long l13 = getAudioSessionId();
                reply.writeNoException();
                reply.writeLong(l13);
                return true;

            case 34:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                String s3 = getArtist();
                reply.writeNoException();
                // A null artist is written as null and read back as null by the proxy.
                reply.writeString(s3);
                return true;

            case 35:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                String s4 = getTitle();
                reply.writeNoException();
                reply.writeString(s4);
                return true;

            case 36:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                String s5 = getAlbum();
                reply.writeNoException();
                reply.writeString(s5);
                return true;

            case 37:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                String s6 = getPath();
                reply.writeNoException();
                reply.writeString(s6);
                return true;

            // The shuffle mode goes back as a plain int, matching what setShuffleMode in case 10
            // accepts as input.
            case 38:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int j4 = getShuffleMode();
                reply.writeNoException();
                reply.writeInt(j4);
                return true;

            case 39:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int j5 = data.readInt();
                // fromIndex is read before toIndex, matching the proxy's write order.
                int i6 = data.readInt();
                int k7 = removeTracks(j5, i6);
                reply.writeNoException();
                reply.writeInt(k7);
                return true;

            // The track id arrives as a long and the index comes back as an int; the value the
            // implementation returns is passed through as is.
            case 40:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long l14 = data.readLong();
                int k8 = getIndexOfTrack(l14);
                reply.writeNoException();
                reply.writeInt(k8);
                return true;

            // The long id is read before the int position, matching the Proxy's writeLong then
            // writeInt. The boolean result goes back as 1 or 0.
            case 41:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                long l15 = data.readLong();
                int k5 = data.readInt();
                boolean flag2 = removeTrack(l15, k5);
                reply.writeNoException();
                reply.writeInt(flag2 ? 1 : 0);
                return true;

            // getStatus and getErrorCode each reply with one int after the header; their meanings
            // are defined by the implementation.
            case 42:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int k6 = getStatus();
                reply.writeNoException();
                reply.writeInt(k6);
                return true;

            case 43:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int k9 = getErrorCode();
                reply.writeNoException();
                reply.writeInt(k9);
                return true;

            // This is the last assigned code. A new operation would take the next free number on
            // both the Stub and Proxy sides, and existing numbers have to stay as they are so that
            // running clients keep reaching the same operations.
            case 44:
                data.enforceInterface("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                int k10 = getSessionId();
                reply.writeNoException();
                reply.writeInt(k10);
                return true;
            }
        }

        /**
         * Each method obtains two Parcels from the pool, parcel1 for the request and parcel for
         * the reply. It writes the token and arguments, then calls transact with the operation's
         * code and flags 0, so the caller blocks until the service's onTransact returns.
         * readException rethrows any exception reported in the reply header before any result is
         * read. The finally block recycles both Parcels even when transact or readException
         * throws.
         */
        private static class Proxy implements IMusicService
        {

            /**
             * This returns the wrapped remote binder, not the Proxy. Two Proxy objects built over
             * the same binder therefore give the same asBinder result.
             */
            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * The path goes out as a string and may be null; the reply carries only the exception
             * header.
             */
            public void setDataSource(String path)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeString(path);
                    mRemote.transact(1, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            /**
             * The writes run array, int, long, int, and case 2 reads them in that same order.
             * Changing the order or a type on one side alone garbles every field after the change.
             */
            public void playTracks(long trackIds[], int position, long sourceId, int sourceType)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeLongArray(trackIds);
                    parcel1.writeInt(position);
                    parcel1.writeLong(sourceId);
                    parcel1.writeInt(sourceType);
                    mRemote.transact(2, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            public void play()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(3, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            public void pause()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(4, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            public void resume()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(5, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            /**
             * The boolean is turned into 1 or 0 before any write; only the order of the Parcel
             * writes matters to the Stub.
             */
            public void setShuffle(boolean enable)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    int i = enable ? 1 : 0;
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeInt(i);
                    mRemote.transact(6, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            public void next()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(7, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            /**
             * The written layout is the same as in playTracks, but the first int is listType and
             * the last int is position. The Stub passes them through in that order.
             */
            public void queueTracks(long trackIds[], int listType, long listId, int position)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeLongArray(trackIds);
                    parcel1.writeInt(listType);
                    parcel1.writeLong(listId);
                    parcel1.writeInt(position);
                    mRemote.transact(8, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            /**
             * The index is written as an int and read back by case 9 with no range check on either
             * side.
             */
            public void skipToIndex(int idx)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeInt(idx);
                    mRemote.transact(9, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            public void setShuffleMode(int mode)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeInt(mode);
                    mRemote.transact(10, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            public void setRepeatMode(int mode)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeInt(mode);
                    mRemote.transact(11, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            /**
             * from is written before to, and case 12 reads them in that order.
             */
            public void moveQueueItem(int from, int to)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeInt(from);
                    parcel1.writeInt(to);
                    mRemote.transact(12, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            public void stop()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(13, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            public void rewind()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(14, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            /**
             * result is declared outside the try block so it can be read before the Parcels are
             * recycled and returned after finally. Reading a Parcel after recycle would be
             * invalid.
             */
            public boolean isPlaying()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                boolean result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(15, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt() != 0;
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * The result may be null when the service returned a null array. Callers should check
             * for null before using its length.
             */
            public long[] getQueue()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                long result[];
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(16, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.createLongArray();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * The position goes out as an int and the id comes back as a long.
             */
            public long getQueueItemId(int position)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                long result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeInt(position);
                    mRemote.transact(17, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readLong();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public int getCurrentIndex()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                int result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(18, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public int getQueuePosition()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                int result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(19, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * pos is written as an int; the int result is whatever getTrackType returned on the
             * service side.
             */
            public int getTrackType(int pos)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                int result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeInt(pos);
                    mRemote.transact(20, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public int getRepeatMode()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                int result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(21, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * The same null handling as getQueue applies, but with an int array.
             */
            public int[] getShuffleOrder()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                int[] result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(22, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.createIntArray();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public long getDurationMs()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                long result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(23, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readLong();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public long getPosition()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                long result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(24, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readLong();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * The position is declared as a long here, whereas getTrackAt and getQueueItemId take
             * int positions. Callers pass the wider type, and case 25 reads a long to match.
             */
            public long removeTrackAt(long pos)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                long result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeLong(pos);
                    // The position goes out as a long, and the reply carries the long that the
                    // service's removeTrackAt returned.
                    mRemote.transact(25, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readLong();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * The track id is sent as a long and nothing comes back but the exception header.
             */
            public void skipToTrack(long trackId)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeLong(trackId);
                    mRemote.transact(26, parcel1, parcel, 0);
                    parcel.readException();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
            }

            public long getCurrentTrackId()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                long result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(27, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readLong();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * The presence flag is read first. If it is 0, the method returns null and reads
             * nothing more; otherwise TrackInfo.CREATOR rebuilds a new object from the reply.
             */
            public TrackInfo getCurrentTrack()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                TrackInfo result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(28, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt() != 0 ? TrackInfo.CREATOR.createFromParcel(parcel) : null;
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * The index goes out as an int, and the reply is decoded like getCurrentTrack's, so a
             * missing track comes back as null.
             */
            public TrackInfo getTrackAt(int index)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                TrackInfo result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeInt(index);
                    mRemote.transact(29, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt() != 0 ? TrackInfo.CREATOR.createFromParcel(parcel) : null;
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public long getAlbumId()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                long result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(30, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readLong();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public long getArtistId()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                long result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(31, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readLong();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public long getTrackId()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                long result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(32, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readLong();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * The value is read as a long to match case 33's writeLong; reading it as an int would
             * leave four bytes unread.
             */
            public long getAudioSessionId()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                long result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(33, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readLong();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * readString returns null when the service wrote null, so the artist may be null here;
             * the same holds for getTitle, getAlbum and getPath.
             */
            public String getArtist()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                String result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(34, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readString();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public String getTitle()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                String result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(35, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readString();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public String getAlbum()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                String result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(36, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readString();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }
            public String getPath()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                String result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(37, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readString();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public int getShuffleMode()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                int result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(38, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * The int read from the reply is whatever removeTracks returned on the service side.
             */
            public int removeTracks(int fromIndex, int toIndex)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                int result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeInt(fromIndex);
                    parcel1.writeInt(toIndex);
                    // fromIndex is written before toIndex, and the stub's case 39 relies on that
                    // order.
                    mRemote.transact(39, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public int getIndexOfTrack(long trackId)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                int result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeLong(trackId);
                    mRemote.transact(40, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * The id is written before the position to match case 41. The reply int is decoded as
             * true for any nonzero value.
             */
            public boolean removeTrack(long id, int position)
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                boolean result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    parcel1.writeLong(id);
                    parcel1.writeInt(position);
                    mRemote.transact(41, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt() != 0;
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public int getStatus()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                int result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(42, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            public int getErrorCode()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                int result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(43, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * Unlike getAudioSessionId, this reads an int, matching case 44's writeInt.
             */
            public int getSessionId()
                throws RemoteException
            {
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                int result;
                try
                {
                    parcel1.writeInterfaceToken("jn.jmobilemediaapp.musicplayer.tempo.TemoMusicService");
                    mRemote.transact(44, parcel1, parcel, 0);
                    parcel.readException();
                    result = parcel.readInt();
                }
                finally
                {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return result;
            }

            /**
             * The binder every method transacts on. It is set once in the constructor and never
             * reassigned. If the service's process has died, transact throws DeadObjectException,
             * a kind of RemoteException, which reaches the caller.
             */
            private IBinder mRemote;

            /**
             * The constructor can be reached only from code inside this interface, and asInterface
             * is the one place that calls it, with a non-null binder that has no local
             * implementation.
             */
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }

    }


    /**
     * Transaction 1 sends the path as a string, which may be null.
     */
    public abstract void setDataSource(String path)
        throws RemoteException;

    /**
     * Transaction 2 sends the array, position, sourceId and sourceType in that order.
     */
    public abstract void playTracks(long trackIds[], int position, long sourceId, int sourceType)
        throws RemoteException;

    public abstract void play()
        throws RemoteException;

    public abstract void pause()
        throws RemoteException;

    public abstract void resume()
        throws RemoteException;

    /**
     * Transaction 6 sends enable as an int, 1 or 0.
     */
    public abstract void setShuffle(boolean enable)
        throws RemoteException;

    public abstract void next()
        throws RemoteException;

    /**
     * Transaction 8 uses the same four-field layout as transaction 2, with listType first and
     * position last.
     */
    public abstract void queueTracks(long trackIds[], int listType, long listId, int position)
        throws RemoteException;

    /**
     * Transaction 9 sends idx as an int.
     */
    public abstract void skipToIndex(int idx)
        throws RemoteException;

    /**
     * Transaction 10 sends the mode as an int. Transaction 38 reads the shuffle mode back as an
     * int.
     */
    public abstract void setShuffleMode(int mode)
        throws RemoteException;

    /**
     * Transaction 11 sends the mode as an int. Transaction 21 reads the repeat mode back as an
     * int.
     */
    public abstract void setRepeatMode(int mode)
        throws RemoteException;

    /**
     * Transaction 12 sends from, then to.
     */
    public abstract void moveQueueItem(int from, int to)
        throws RemoteException;

    public abstract void stop()
        throws RemoteException;

    public abstract void rewind()
        throws RemoteException;

    /**
     * Transaction 15 returns the boolean as an int after the header.
     */
    public abstract boolean isPlaying()
        throws RemoteException;

    /**
     * Transaction 16 can deliver null as well as an empty array.
     */
    public abstract long[] getQueue()
        throws RemoteException;

    /**
     * Transaction 17 takes an int position and returns a long id.
     */
    public abstract long getQueueItemId(int position)
        throws RemoteException;

    public abstract int getCurrentIndex()
        throws RemoteException;

    public abstract int getQueuePosition()
        throws RemoteException;

    public abstract int getTrackType(int pos)
        throws RemoteException;

    public abstract int getRepeatMode()
        throws RemoteException;

    /**
     * Transaction 22 can deliver a null int array.
     */
    public abstract int[] getShuffleOrder()
        throws RemoteException;

    /**
     * Transactions 23 and 24 carry durations and positions as longs.
     */
    public abstract long getDurationMs()
        throws RemoteException;

    public abstract long getPosition()
        throws RemoteException;

    /**
     * Transaction 25 takes a long position and returns a long.
     */
    public abstract long removeTrackAt(long pos)
        throws RemoteException;

    /**
     * Transaction 26 takes a long id and returns only the header.
     */
    public abstract void skipToTrack(long trackId)
        throws RemoteException;

    public abstract long getCurrentTrackId()
        throws RemoteException;

    /**
     * Transaction 28 returns a flagged, nullable TrackInfo.
     */
    public abstract TrackInfo getCurrentTrack()
        throws RemoteException;

    /**
     * Transaction 29 takes an int index and returns a flagged, nullable TrackInfo.
     */
    public abstract TrackInfo getTrackAt(int index)
        throws RemoteException;

    public abstract long getAlbumId()
        throws RemoteException;

    public abstract long getArtistId()
        throws RemoteException;

    public abstract long getTrackId()
        throws RemoteException;

    /**
     * Transaction 33 returns a long; getSessionId on transaction 44 returns an int.
     */
    public abstract long getAudioSessionId()
        throws RemoteException;

    /**
     * Transactions 34 to 37 return strings that may be null.
     */
    public abstract String getArtist()
        throws RemoteException;

    public abstract String getTitle()
        throws RemoteException;

    public abstract String getAlbum()
        throws RemoteException;

    public abstract String getPath()
        throws RemoteException;

    public abstract int getShuffleMode()
        throws RemoteException;

    /**
     * Transaction 39 sends fromIndex, then toIndex, and returns an int.
     */
    public abstract int removeTracks(int fromIndex, int toIndex)
        throws RemoteException;

    /**
     * Transaction 40 takes a long id and returns an int index.
     */
    public abstract int getIndexOfTrack(long trackId)
        throws RemoteException;

    /**
     * Transaction 41 sends the long id, then the int position, and returns the boolean as 1 or 0.
     */
    public abstract boolean removeTrack(long id, int position)
        throws RemoteException;

    /**
     * Transactions 42 to 44 each return a single int with no arguments.
     */
    public abstract int getStatus()
        throws RemoteException;

    public abstract int getErrorCode()
        throws RemoteException;

    public abstract int getSessionId()
        throws RemoteException;
}
