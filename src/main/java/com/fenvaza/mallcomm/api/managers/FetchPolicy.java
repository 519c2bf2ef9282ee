package com.fenvaza.mallcomm.api.managers;

public enum FetchPolicy {

	DEFAULT,			// fetch local first absent local then fetch remote
	OFFLINE_REMOTE,		// fetch local then fetch remote when absent locally
	OFFLINE,			// local only (logic: fetch local then no remote)
	REMOTE_OFFLINE,		// fetch remote then local if remote fails
	REMOTE;				// remote only (logic: fetch remote then no local)

	/**
	 * Remote is never tried under OFFLINE and always under REMOTE_OFFLINE and REMOTE. Under the
	 * other policies it is tried only when nothing was found locally.
	 */
	public boolean allowsRemoteFetch(boolean local) {
		switch (this) {
			case OFFLINE:
				return false;
			case REMOTE_OFFLINE:
			case REMOTE:
				return true;
		}
		return !local;
	}

	/**
	 * Only REMOTE skips reading local data.
	 */
	public boolean allowsLocalRead() {
		switch (this) {
			case REMOTE:
				return false;
		}
		return true;
	}

}
