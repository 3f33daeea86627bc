package framework.utils.resmgr;

/**
 * Whoever asks ResourcesManager for a pool: it loads the resource types the manager doesn't know
 * and hears how far the loading has gone (percent 100 when done, -1 on failure).
 */
public interface IResourcesRequester {

	public Object loadUnknownResource(short poolId, String alias, String type, String fileName,
			String argsStr);

	public void onResourcesLoadingProgress(short poolId, short percent, String warningMessage);
}
