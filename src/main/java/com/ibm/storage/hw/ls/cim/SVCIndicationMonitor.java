package com.ibm.storage.hw.ls.cim;

import com.ibm.storage.hw.cim.CIMIndicationMonitor;

/**
 * Supplies the CIM class names used for SVC indication handlers, filters and subscriptions.
 */
public final class SVCIndicationMonitor extends CIMIndicationMonitor
{

  public SVCIndicationMonitor(
    LSStateMonitor stateMonitor, int notificationPort)
  {
    super(
      stateMonitor,
      notificationPort
  );
  }
  
  /**
   *Whether or not indications are enabled.
   */
  protected boolean areIndicationsEnabled() {
    // Always true; no setting is consulted.
    return true;
  }
  
  /**
   *CIM class name used for indication handlers.
   */
  protected String getIndicationHandlerClassName() {
    return "CIM_IndicationHandlerCIMXML";
  }

  /**
   *CIM class name used for indication filters.
   */
  protected String getIndicationFilterClassName() {
    return "CIM_IndicationFilter";
  }

  /**
   *CIM class name used for indication subscriptions.
   */
  protected String getIndicationSubscriptionClassName() {
    return "CIM_IndicationSubscription";
  }
}
