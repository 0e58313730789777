/*
 * Keeps the favorite event ids in memory and mirrors them to FavoriteList.ser in the app's
 * external files, using Java serialization. loadFavorites replaces the in-memory list from disk
 * and must be called before earlier favorites are seen. addFavorite and removeFavorite rewrite the
 * whole file after each change, and membership is decided by the id value.
 */
package com.obdania.gians.csfs;

import android.app.Application;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class FavoritesStore {
    private Application app = null;

    /**
     * Starts empty and is swapped for the list read by loadFavorites.
     */
    ArrayList<EventId> favorites = null;

    public FavoritesStore(Application app) {
        super();
        this.app = app;
        this.favorites = new ArrayList<>();
    }

    // Serializing; a failed write reaches the caller
    private void saveFavorites() throws IOException {
        File dir = app.getExternalFilesDir("FavoriteDir");
        if (dir == null)
            throw new IOException("External storage unavailable");
        // The result of mkdirs is ignored; if the directory cannot be made, opening the file below
        // throws instead.
        dir.mkdirs();
        File file = new File(dir, "FavoriteList.ser");

        FileOutputStream fileOut;
        ObjectOutputStream out = null;
        try {
            fileOut = new FileOutputStream(file);
            out = new ObjectOutputStream(new BufferedOutputStream(fileOut));
            // Writes the whole list, replacing the file's earlier contents.
            out.writeObject(this.favorites);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            if (out != null)
                out.close();
        }
    }

    // Deserializing
    public void loadFavorites() throws IOException, ClassNotFoundException {
        File dir = app.getExternalFilesDir("FavoriteDir");
        if (dir == null)
            throw new IOException("External storage unavailable");
        dir.mkdirs();
        File file = new File(dir, "FavoriteList.ser");

        FileInputStream fileIn = null;
        ObjectInputStream in = null;

        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(new BufferedInputStream(fileIn)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.equals(ArrayList.class.getName())
                            && !name.equals(EventId.class.getName())) {
                        throw new InvalidClassException(name, "Unexpected class in favorites file");
                    }
                    return super.resolveClass(desc);
                }
            };
            // favorites is assigned only after readObject succeeds, so on any error it keeps its
            // current contents. On first run the missing file raises FileNotFoundException, which
            // is printed, and the list stays empty.
            this.favorites = (ArrayList<EventId>) in.readObject();
        }
        catch (IOException i) {
            i.printStackTrace();
        }
        catch (ClassNotFoundException c) {
            c.printStackTrace();
        }
        finally {
            // Closing the object stream also closes the file stream it wraps; fileIn is closed
            // directly only when the wrapper was never built.
            if (in != null)
                in.close();
            else if (fileIn != null)
                fileIn.close();
        }
    }

    public boolean isFavorite(EventId event) {
        for (int i = 0; i < this.favorites.size(); i++) {
            // Compares raw ids, the same test EventId.equals uses.
            if (this.favorites.get(i).getId() == event.getId())
                return true;
        }

        return false;
    }

    public boolean removeFavorite(EventId event) throws IOException {
        // remove relies on EventId.equals, so any EventId with the same id matches. The file is
        // rewritten even when nothing was removed.
        boolean removed = this.favorites.remove(event);
        this.saveFavorites();
        return removed;
    }

    public void addFavorite(EventId event) throws IOException {
        // An id already present causes neither an add nor a write.
        if (!isFavorite(event)) {
            this.favorites.add(event); // From a list to unique elements
            this.saveFavorites();
        }
    }
}
