package framework.utils.resmgr;

import framework.graphics.SimpleSprite;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Holds at most five resource pools, each a name-to-object table filled by a background loader;
 * pool ids are 0 to 4 and are handed out in the order they sit in freeIds.
 */
public final class ResourcesManager {

    private boolean[] poolActive = new boolean[5];
    private Vector freeIds;
    private static ResourcesManager instance;    
    private Hashtable[] pools;

    /**
     * Starts with every id 0..4 free and no pool tables; a table exists only once createPool has
     * claimed its id.
     */
    private ResourcesManager() {
        pools = new Hashtable[5];
        freeIds = new Vector(5);
        for (short i = 0; i < 5; i++) {
            poolActive[i] = false;
            freeIds.addElement(new Short(i));
        }
        
    }

    /**
     * Rejects an id whose table was never created, a null name or a null object, and refuses to
     * overwrite an existing name, which keeps its earlier value.
     */
    public final void addResource(short poolId,String resourceName, Object resource) {
        if(poolId < 0 || poolId >= pools.length || pools[poolId] == null)
            throw new RuntimeException("Attempt to add resource " + resourceName + " to empty pool with id: " + poolId + ".");
        if(resourceName == null)
            throw new RuntimeException("ResourceName can't be null.");
        if(resource == null) 
            throw new RuntimeException("Can't add null object. Resource name: " + resourceName);
        if(pools[poolId].containsKey(resourceName))
            throw new RuntimeException("Key " + resourceName + " alredy exists in pool.");
        pools[poolId].put(resourceName, resource);
    }

    /**
     * Starts loading the resources listed in the given file into a new pool on a background thread.
     *
     * @param requester Who's gonna be notified about loading progress.
     * @param path Path of the resource list file
     * @param step Number of resources between progress notifications, -1 for none
     */
    public final Thread createPool(final IResourcesRequester requester, final String path, final short step) {
        if (requester == null) {
            throw new RuntimeException(
                    "You can't pass null as resourcesRequester! How would you know what's the id of created pool?");
        }
        try {
            // With no free ids left this throws ArrayIndexOutOfBoundsException, which is caught
            // below and reported as too many pools.
            final short freePoolId = ((Short) freeIds.elementAt(0)).shortValue();
            Thread th = new Thread(new Runnable() {

                private IResourcesRequester resourcesRequester;
                private String resourcePath;
                private short poolId = freePoolId;
                private short progressStep = 5;

                // Falls back to the requester for any type not handled here. A font that fails to
                // load gives null, which then fails in addResource.
                private Object createResource(String name, String type, String path, String args) {
                    if (type.equals("FONT")) {
                        try {
                            int size = Integer.parseInt(args);
                            // Read through this class, as ResourceReader does: the loader thread is
                            // not the MIDlet's, so the host can't find the path for it.
                            Image image = Image.createImage(getClass().getResourceAsStream(path));
                            return new SimpleSprite(image, size);
                        } catch (IOException ex) {
                            return null;
                        }
                    }
                    // Types not listed above are delegated, so new resource kinds can be loaded
                    // without changing this switch.
                    return resourcesRequester.loadUnknownResource(poolId, name, type, path, args);
                }

                // File format: blank lines and lines starting with '#' are skipped; the first real
                // line is the count, then each resource takes three real lines: name, type with
                // optional args after the first space, and file path.
                public void run() {
                    this.resourcesRequester = requester;
                    this.resourcePath = path;
                    this.progressStep = step;
                    ResourceReader reader = null;
                    try {
                        reader = new ResourceReader(resourcePath);
                        String buffer = "";
                        short count = 0;
                        short current = 0;
                        // reading count of elements
                        while (true) {
                            buffer = reader.readLine();
                            // An empty line is tested first so charAt(0) is never reached on an
                            // empty string.
                            if (!buffer.equals("") && buffer.charAt(0) != '#') {
                                break;
                            }
                        }

                        try {
                            count = Short.parseShort(buffer);
                        } catch (NumberFormatException nfe) {
                            throw new RuntimeException("Wrong file format: " + buffer + " is not a number.");
                        }

                        for (current = 0; current < count; current++) {
                            // reading resource name
                            while (true) {
                                buffer = reader.readLine();
                                if (!buffer.equals("") && buffer.charAt(0) != '#') {
                                    break;
                                }
                            }
                            String name = buffer;
                            // reading resource type
                            while (true) {
                                buffer = reader.readLine();
                                if (!buffer.equals("") && buffer.charAt(0) != '#') {
                                    break;
                                }
                            }
                            String type = buffer;
                            String args = "";
                            int idx;
                            // A trailing space with nothing after it leaves the type including
                            // that space, which then matches no built-in type.
                            if( (idx = type.indexOf(" ")) != -1) {
                                if(idx + 1 < type.length()) {
                                    args = type.substring(idx + 1);
                                    type = type.substring(0, idx);
                                }
                            }
                            // reading filename
                            while (true) {
                                buffer = reader.readLine();
                                if (!buffer.equals("") && buffer.charAt(0) != '#') {
                                    break;
                                }
                            }
                            String filename = buffer;
                            // let's load the damn thing!
                            Object resource = createResource(name, type, filename, args);
                            ResourcesManager.getInstance().addResource(poolId, name, resource);
                            // time to set progress
                            if (progressStep != -1) {
                                // Progress is sent at current 0, step, 2*step and so on; with
                                // count 20 and step 5 that reports 0, 25, 50 and 75 percent, and
                                // 100 comes only after the loop. A step of 0 makes this modulo
                                // throw and ends the load as a failure.
                                if (current % progressStep == 0) {
                                    short percent = (short) (current * 100 / count);
                                    resourcesRequester.onResourcesLoadingProgress(poolId, percent, null);
                                }
                            }
                        }
                        // setting progress to 100%
                        ResourcesManager.releasePool(ResourcesManager.this,poolId);
                        resourcesRequester.onResourcesLoadingProgress(poolId, (short) 100, null);
                    } catch (IOException e) {
                        // A percent of -1 signals failure; the pool id still identifies which load
                        // failed.
                        resourcesRequester.onResourcesLoadingProgress(poolId, (short) -1, "IOException has been thrown while reading from " + resourcePath + ": " + e.getMessage());
                    } catch (Error e) {
                        resourcesRequester.onResourcesLoadingProgress(poolId, (short) -1, e.toString() + ": " + (e.getMessage() != null ? e.getMessage() : "no message"));
                    } catch (Exception e) {
                        resourcesRequester.onResourcesLoadingProgress(poolId, (short) -1, e.toString() + ": " + (e.getMessage() != null ? e.getMessage() : "no message"));
                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                    }
                }
            });

            // The id is claimed and the table created before start, so the loader can never add to
            // a missing pool.
            freeIds.removeElementAt(0);
            pools[freePoolId] = new Hashtable();
            poolActive[freePoolId] = true;
            th.start();
            return th;
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            // Reported with pool id -1 because no pool was allocated.
            requester.onResourcesLoadingProgress((short) -1, (short) -1, "Maximum number of resources pools exceeded.");
        }
        return null;
    }

    /**
     * Lazily created, with no synchronization.
     */
    public static ResourcesManager getInstance() {
        if (instance == null) {
            instance = new ResourcesManager();
        }
        return instance;
    }

    /**
     * Returns null for an unknown name in an existing pool; a null name makes Hashtable throw,
     * rewrapped as a RuntimeException.
     */
    public final Object getResource(String resourceName, short poolId) {
        if(poolId < 0 || poolId >= pools.length || pools[poolId] == null)
            throw new RuntimeException("Attempt to get resource '" + resourceName + "' from non-existing pool (" + poolId + ").");
        try {
            return pools[poolId].get(resourceName);
        } catch (NullPointerException npe) {
            throw new RuntimeException("Specified key can't be null.");
        }
    }

    public final Enumeration getResourceNames(short poolId) {
        if (isPoolMissing(poolId)) {
            throw new RuntimeException("Attempt to access an empty pool with id: " + poolId + ".");
        }
        return pools[poolId].keys();
    }

    private boolean isPoolMissing(short poolId) {
        if (poolId < 0 || poolId >= pools.length || pools[poolId] == null) {
            return true;
        }
        return false;
    }
    
    private void deactivatePool(short poolId) {
        poolActive[poolId] = false;  
    }
    
    /**
     * Only clears the active flag; the id is not returned to freeIds, so each of the five ids can
     * be used once.
     */
    public static void releasePool(ResourcesManager manager, short poolId) {
        manager.deactivatePool(poolId);  
    }
}
