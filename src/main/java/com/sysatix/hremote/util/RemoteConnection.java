package com.sysatix.hremote.util;

import com.hojy.hremotelib.AirRemoteStatus;
import com.hojy.hremotelib.MultiRemote;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.data.sql.model.Userremote;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the remotes of a saved user remote or of a library remote and hands them out as
 * MultiRemote until closed.
 */
public class RemoteConnection {
    /**
     * Remotes in the order opened; both constructors open at most one.
     */
    private final List<MultiRemote> remotes = new ArrayList<MultiRemote>();

    /** id: userremote 的 _id；其 rtype 0 时 rid 存的是 rid，1 时是 cgid */
    public RemoteConnection(int id) {
        Userremote ur = Userremote.getUserremoteByUid(id);
        if (ur != null) {
            // rtype goes in as the mode: 0 opens by rid, 1 by cgid.
            open(ur.did, ur.rid, ur.rtype);
            // an air conditioner opens in its saved state
            List states = SqlHelper.readFromDb(Airstatus.class, "uid=?", new String[]{String.valueOf(id)}, null, null);
            if (states.size() > 0) {
                Airstatus a = (Airstatus) states.get(0);
                // The only remote this constructor opens, so it is index 0.
                remotes.get(0).setAirStatus(new AirRemoteStatus(a.onoff, a.mode, a.temperature, a.speed, a.swing, a.direction));
            }
        }
    }

    /** mode 0：按 rid 打开，1：按 cgid 打开 */
    public RemoteConnection(int id, int mode) {
        // The first matching row gives the device type; id and mode are passed on unchanged.
        List rows = SqlHelper.readFromDb(Remoteinfo.class, mode == 0 ? "rid=?" : "cgid=?",
                new String[]{String.valueOf(id)}, null, null);
        if (rows != null && rows.size() > 0) {
            open(((Remoteinfo) rows.get(0)).did, id, mode);
        }
    }

    private void open(int type, int id, int mode) {
        MultiRemote remote = new MultiRemote();
        remote.loadRemote(type, id, mode);
        remotes.add(remote);
    }

    public MultiRemote getRemote(int i) {
        // Null past the end; i must not be negative.
        return i < remotes.size() ? remotes.get(i) : null;
    }

    /**
     * The same object as getRemote.
     */
    public MultiRemote getStatus(int i) {
        return getRemote(i);
    }

    public int getCount() {
        return remotes.size();
    }

    /**
     * Releases every remote and then empties the list, so a second call does nothing.
     */
    public void close() {
        for (MultiRemote remote : remotes) {
            remote.release();
        }
        remotes.clear();
    }

    /**
     * Same as close.
     */
    public void disconnect() {
        close();
    }

    /**
     * Same as close.
     */
    public void release() {
        close();
    }
}
