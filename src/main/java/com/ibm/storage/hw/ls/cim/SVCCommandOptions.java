package com.ibm.storage.hw.ls.cim;

/**
 * SVC-specific options encompassing the options available for volume-based
 * commands.
 */
interface SVCCommandOptions {
	/** Used to represent an SVC Sync Copy */
	public static final int COPY_TYPE_SYNC_COPY = 3;

	/** Used to represent an SVC Flash Copy */
	public static final int COPY_TYPE_FLASH_COPY = 4;
}
