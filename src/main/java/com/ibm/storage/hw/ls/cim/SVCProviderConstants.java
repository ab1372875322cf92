/*
 * Holds, as implicitly public static final fields of a package-private interface, the SVC
 * provider's CIM class names, the names of its provider methods and three path state strings.
 */
package com.ibm.storage.hw.ls.cim;

interface SVCProviderConstants
{
  String SVC_StorageSystemConstant = "IBMTSSVC";

  String SVC_VE_StorageConfigurationService =
    "IBMTSSVC_StorageConfigurationService";
  String SVC_VE_Cluster = "IBMTSSVC_Cluster";
  String SVC_VE_RemoteCluster = "IBMTSSVC_RemoteCluster";
  String SVC_VE_CandidateCluster = "IBMTSSVC_CandidateCluster";
  String SVC_VE_IOGroup = "IBMTSSVC_IOGroup";
  String SVC_VE_StorageVolume = "IBMTSSVC_StorageVolume";
  /**
   * SVCIndicationHandler compares object names against literals equal to the four synchronization
   * names here rather than these fields, so editing one of them here leaves that matching
   * unchanged.
   */
  String SVC_VE_FlashCopyStorageSynchronized =
    "IBMTSSVC_FlashCopyStorageSynchronized";
  String SVC_VE_FlashCopySyncSet = "IBMTSSVC_FlashCopySynchronizedSet";
  
  String SVC_VE_SyncCopyStorageSynchronized =
          "IBMTSSVC_SyncCopyStorageSynchronized";
  String SVC_VE_SyncCopySyncSet = "IBMTSSVC_SyncCopySynchronizedSet";

  String SVC_VE_RemotePartnership = "IBMTSSVC_RemotePartnership";

  String SVC_MD_AttachReplica = "AttachReplica";
  String SVC_MD_ModifySynchronization = "ModifySynchronization";
  String SVC_MD_CreateSynchronizedSet = "CreateSynchronizedSet";
  String SVC_MD_ModifySynchronizedSet = "ModifySynchronizedSet";
  String SVC_MD_DeleteSynchronizedSet = "DeleteSynchronizedSet";
  String SVC_MD_CreateRemoteClusterPartnership = 
    "CreateRemoteClusterPartnership";
  String SVC_MD_DeleteRemoteClusterPartnership = 
    "DeleteRemoteClusterPartnership";
  
  String PATH_STATE_FULLY_CONFIGURED = "fully_configured";
  String PATH_STATE_PARTIALLY_CONFIGURED = "partially_configured_local";
  String PATH_STATE_OFFLINE = "offline";
}
