/*
 * Receives CIM indications from an SVC provider and turns storage synchronization changes into
 * pair-state or consistency-group events, which it sends through the LSStateMonitor. The
 * constructor stores the state monitor and then builds a CommandThreadPool pointed at
 * handleIndication(CIMEvent). The monitor's hardware client supplies the location used in the
 * trace lines and the relationship state processor that builds the domain objects.
 * handleIndication branches on the indication's class name. For instance creation, modification
 * and deletion it parses the source object path and the IndicationIdentifier key/value string.
 * Process indications that carry an identifier value, and instance indications for unrecognized
 * object names, make the monitor repopulate its element catalog.
 */
package com.ibm.storage.hw.ls.cim;

import com.ibm.cim.CIMEvent;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.storage.hw.CommandThreadPool;
import com.ibm.storage.hw.CommandThreadPoolCreationException;
import com.ibm.storage.hw.common.ConsistencyGroup;
import com.ibm.storage.hw.common.Relationship;
import com.ibm.storage.hw.events.ConsistencyGroupEvent;
import com.ibm.storage.hw.events.EventCreationException;
import com.ibm.storage.hw.events.PairStateChangeEvent;
import com.ibm.storage.hw.log.Trace;

import java.util.StringTokenizer;

/**
 * Class for processing SVC WBEM indications.
 */
public class SVCIndicationHandler
{
  /**
   * Sizing arguments passed to the CommandThreadPool constructor: the count and the maximum size
   * are both 4, and the increase is 1.
   */
  private static final int INDICATION_HANDLER_THREAD_POOL_COUNT = 4;
  private static final int INDICATION_HANDLER_THREAD_POOL_INCREASE = 1;
  private static final int INDICATION_HANDLER_THREAD_POOL_MAX_SIZE = 4;
  /**
   * Set in the constructor and left null if creation fails; getIndicationHandlerThreadPool tries
   * to create it again on each call while it is still null.
   */
  private CommandThreadPool indicationHandlerThreadPool = null;
  private LSStateMonitor stateMonitor = null;

  public SVCIndicationHandler(LSStateMonitor theStateMonitor)
  {
    this.stateMonitor = theStateMonitor;
    // This must come after stateMonitor is assigned, because building the pool reads the hardware
    // location through stateMonitor.
    indicationHandlerThreadPool = getIndicationHandlerThreadPool();
  }

  public CommandThreadPool getIndicationHandlerThreadPool()
  {
    // Lazy creation: once the pool exists, the same instance is returned on every later call.
    if (indicationHandlerThreadPool == null)
    {
      try
      {
        // The target object, the method name string and the single CIMEvent parameter type
        // together identify handleIndication(CIMEvent). Renaming that method or changing its
        // parameters means changing these arguments as well.
        indicationHandlerThreadPool =
          new CommandThreadPool(
            stateMonitor.getHardwareClient().getHardwareLocation(),
            INDICATION_HANDLER_THREAD_POOL_COUNT,
            INDICATION_HANDLER_THREAD_POOL_INCREASE,
            INDICATION_HANDLER_THREAD_POOL_MAX_SIZE,
            this,
            "handleIndication",
            null,
            new Class[] { CIMEvent.class });
      } catch (CommandThreadPoolCreationException ex)
      {
        // A failure is only traced; the field stays null and this call returns null.
        Trace.trace(
          2048L,
          this,
          "getIndicationHandlerThreadPool()",
          "("
            + stateMonitor.getHardwareClient().getHardwareLocation()
            + ") "
            + "Error occured creating the Indication Handler thread pool: "
            + ex.getMessage());
        Trace.exception(this,"getIndicationHandlerThreadPool()",ex);
      }
    }
    return indicationHandlerThreadPool;
  }

  /**
   * Handles CIM indications.
   */
  public void handleIndication(CIMEvent theIndication)
  {
    // Looked up once and placed at the front of most trace messages in this method.
    String hwLocation =
      stateMonitor.getHardwareClient().getHardwareLocation();
    Object theSource = theIndication.getSource();
    // Events whose source is not a CIMInstance skip every branch and are dropped without tracing;
    // the indication itself is then read through getIndication rather than from the source.
    if (theSource instanceof CIMInstance)
    {
      CIMInstance theIndicationInstance =
        theIndication.getIndication();
      // Trimmed so that surrounding whitespace in the class name does not defeat the exact equals
      // comparisons below.
      String indicationType =
        theIndicationInstance.getClassName().trim();

      if (indicationType.equals("CIM_ProcessIndication"))
      {
        //Unknown indication has occured, get the identifier and
        //repopulate the Element Catalog.
        CIMProperty theIndicationIdentifier = null;
        // Any exception from the lookup is traced and leaves theIndicationIdentifier null, which
        // ends this branch without repopulating the catalog.
        try
        {
          theIndicationIdentifier =
            theIndicationInstance.getProperty("IndicationIdentifier");
        } catch (Exception ex)
        {
          Trace.trace(
            4096L,
            this,
            "handleIndication(CIMEvent)",
            "("
              + hwLocation
              + ") "
              + "CIM_ProcessIndication: IndicationIdentifier "
              + "property not found: "
              + ex.getMessage());
          Trace.exception(this,"handleIndication(CIMEvent)",ex);
        }
        if (theIndicationIdentifier != null)
        {
          CIMValue indicationIdentifierValue =
            theIndicationIdentifier.getValue();
          if (indicationIdentifierValue != null)
          {
            // The identifier is only logged; its content has no effect on the repopulation that
            // follows.
            String identifier =
              (String) indicationIdentifierValue.getValue();
            Trace.trace(
              2048L,
              this,
              "handleIndication(CIMEvent)",
              "("
                + hwLocation
                + ") "
                + "CIM_ProcessIndication: Unknown Identifier: "
                + identifier
                + " has occured");

            //Repopulate the ElementCatalog...
            stateMonitor.populateElementCatalog();

          } else
          {
            // A property that is present but has a null value is traced, and the catalog is not
            // repopulated.
            Trace.trace(
              4096L,
              this,
              "handleIndication(CIMEvent)",
              "("
                + hwLocation
                + ") "
                + "CIM_ProcessIndication: "
                + "There was a null value for the IndicationIdentifier "
                + "property.");
          }
        }
      } else
      if (indicationType.equals("CIM_InstCreation")
          || indicationType.equals("CIM_InstModification")
          || indicationType.equals("CIM_InstDeletion"))
      {
        String sourceCOPString = null;

        // Only NullPointerException is caught here, which covers a missing SourceInstance property
        // or a null value. The value is expected to be the object path in string form, which is
        // parsed below.
        try
        {
          CIMProperty theSourceInstance =
          theIndicationInstance.getProperty("SourceInstance");
          sourceCOPString =
          (String)theSourceInstance.getValue().getValue();
        } catch (NullPointerException ex)
        {
          Trace.trace(2048L,
            this,
            "handleIndication(CIMEvent)",
            "("
              + hwLocation
              + ") "
              + "Unable to get the SourceInstance from the "
              + "CIMEvent "
              + theIndication
              + ". Unable to send out event notification: "
              + ex.getMessage());
          Trace.exception(this,"handleIndication(CIMEvent)",ex);
          return;
        }
        // An empty path object that parse fills in place.
        CIMObjectPath indicationCOP = new CIMObjectPath();
        try
        {
          // A parse failure is traced with the exception ID and ends handling, so no event is
          // sent.
          indicationCOP.parse(sourceCOPString);
        } catch (CIMException ex)
        {
          Trace.trace(2048L,
            this,
            "handleIndication(CIMEvent)",
            "("
              + hwLocation
              + ") "
              + "Unable to parse the CIMEvent "
              + theIndication
              + ". Unable to send out event notifiation: "
              + ex.getID());
          Trace.exception(this,"handleIndication(CIMEvent)",ex);
          return;
        }

        String indicationIdentifier = null;
        // Any failure leaves indicationIdentifier null. Both synchronized-object branches then
        // stop, while the unsupported branch only logs the null.
        try
        {
          CIMProperty theIndicationIdentifier =
          theIndicationInstance.getProperty("IndicationIdentifier");
          indicationIdentifier =
          (String)theIndicationIdentifier.getValue().getValue();
        } catch (Exception ex) 
        {
          //No IndicationIdentifier was found..
          //Dont care what this exception is.. just dont handle it.
          //indicationIdentifier will be null if it is not set above.
        }
        
        // Dispatch is on the source object's class name. These literals equal
        // SVC_VE_FlashCopyStorageSynchronized and SVC_VE_SyncCopyStorageSynchronized but are not
        // read from SVCProviderConstants.
        if (indicationCOP.getObjectName().equals("IBMTSSVC_FlashCopyStorageSynchronized")
               || indicationCOP.getObjectName().equals("IBMTSSVC_SyncCopyStorageSynchronized"))
        {
          //Indication is from a storage syncronized object...
          Relationship theRelationship = null;
          // Fixed at 3 for every pair event built in this branch.
          int eventType = 3;
          // Defaults kept when a key is absent: copyType 0 (rejected below), syncState 0,
          // nativeState -1 and whenSynced null.
          int copyType = 0;
          int syncState = 0;
          int nativeState = -1;
          String whenSynced = null;
          //IndicationIdentifier should look like this:
          //
          //"IBMTSSVC_SyncCopyStorageSynchronized:
          //CopyType=3;SyncState=2;NativeState=12;WhenSynced=1";
          if (indicationIdentifier == null)
          {
            Trace.trace(
              4096L,
              this,
              "handleIndication(CIMEvent)",
              "("
                + hwLocation
                + ") "
                + indicationType
                + ": "
                + "IndicationIdentifier property not found for "
                + "indication => "
                + indicationCOP.toString()
                + ", IndicationIdentifier="+ indicationIdentifier);
            return;
          }
          else
          {
            StringTokenizer strTokenInitial =
              new StringTokenizer(indicationIdentifier, ":");
            // The text before the first colon is thrown away, and only the second colon-delimited
            // token is parsed, so anything after a second colon is ignored. If there is no second
            // token, nextToken throws NoSuchElementException, which this method does not catch.
            strTokenInitial.nextToken(); //Skip this token.
            String syncInformation = strTokenInitial.nextToken();
            StringTokenizer strTokenSyncInfo =
              new StringTokenizer(syncInformation,"=;");
            // Example: "Name:CopyType=3;SyncState=2;NativeState=12;WhenSynced=1" splits on '=' and
            // ';' into CopyType,3,SyncState,2,NativeState,12,WhenSynced,1, giving copyType 3,
            // syncState 2, nativeState 12 and whenSynced "1". An unrecognized key uses up one
            // token per pass, so its value is then tested as a key and skipped. A non-numeric
            // value for a numeric key makes parseInt throw NumberFormatException.
            while (strTokenSyncInfo.hasMoreTokens())
            {
              String param = strTokenSyncInfo.nextToken();
              if (param.equals("CopyType"))
              {
                copyType = Integer.parseInt(strTokenSyncInfo.nextToken());
              }
              else if (param.equals("SyncState"))
              {
                syncState = Integer.parseInt(strTokenSyncInfo.nextToken());
              }
              else if (param.equals("NativeState"))
              {
                nativeState = Integer.parseInt(strTokenSyncInfo.nextToken());
              }
              else if (param.equals("WhenSynced"))
              {
                whenSynced = strTokenSyncInfo.nextToken();
              }
            }
            // copyType 0 means CopyType was missing or set to 0; in either case no relationship is
            // built and no event is sent.
            if (copyType == 0)
            {
              Trace.trace(
                4096L,
                this,
                "handleIndication(CIMEvent)",
                "("
                  + hwLocation
                  + ") "
                  + indicationType
                  + ": "
                  + "Invalid copy type (copyType=" + copyType + ") for " +
                  		"the indication [syncState=" + syncState +
                  		", nativeState=" + nativeState + ", whenSynced=" + whenSynced
                  + "] => "
                  + indicationCOP.toString()
                  + ", IndicationIdentifier="+ indicationIdentifier);
              return;
            }            
          }
          Trace.trace(
            4096L,
            this,
            "handleIndication(CIMEvent)",
            "("
              + stateMonitor.getHardwareClient().getHardwareLocation()
              + ") "
              + indicationType
              + ": Received indication=>"
              + indicationCOP.toString()
              + ", IndicationIdentifier="+ indicationIdentifier);
          // The cast requires the monitor's hardware client to be an LSHardwareClient. The object
          // path and the parsed values go to its relationship state processor.
          theRelationship =
            ((LSHardwareClient)stateMonitor.getHardwareClient())
              .getRelationshipStateProcessor()
                .buildRelationship(
                  indicationCOP,
                  copyType,
                  syncState,
                  nativeState,
                  whenSynced);
          // With a null relationship there is nothing to report, so handling ends with a trace.
          if (theRelationship == null)
          {
            //We were not able to get the relationship from the passed CIMObjectPath
            //No event can be sent.
            Trace.trace(
              2048L,
              this,
              "handleIndication(CIMEvent)",
              "Unable to get build the relationship object from the CIMOM " +
              "for the CIMObjectPath "
                + indicationCOP
                + ".  Will not be able to "
                + "issue event notification for this indication.");
            return;
          }
          PairStateChangeEvent pairEvent = null;
          try
          {
            // An EventCreationException is traced with the event type and relationship, and no
            // event is sent.
            pairEvent = new PairStateChangeEvent(eventType, theRelationship);
          } catch (EventCreationException ex)
          {
            Trace.trace(
              2048L,
              this,
              "handleIndication(CIMEvent)",
              "("
                + hwLocation
                + ") "
                + "Unable to create the pair state change event"
                + " for the event type of "
                + eventType
                + " with the relationship "
                + theRelationship);
            Trace.exception(this,"handleIndication(CIMEvent)",ex);
            return;
          }
          // The JMS connection factory and topic JNDI names are taken from the event itself.
          stateMonitor.sendEvent(pairEvent.getJmsFactoryJNDI(), pairEvent.getJmsTopicJNDI(), pairEvent);
          Trace.trace(
            4096L,
            this,
            "handleIndication(CIMEvent)",
            "("
              + hwLocation
              + ") "
              + "Pair Event: "
              + pairEvent);
          
        }
        else if (indicationCOP.getObjectName().equals("IBMTSSVC_FlashCopySynchronizedSet")
                     || indicationCOP.getObjectName().equals("IBMTSSVC_SyncCopySynchronizedSet"))
        {
          //Indication is from a synced object...
          ConsistencyGroup theConsistencyGroup = null;
          // Same defaults as the pair branch: copyType 0 is rejected below, status starts at 0 and
          // nativeState at -1.
          int copyType = 0;
          int status = 0;
          int nativeState = -1;
          //IndicationIdentifier should look like this:
          //
          //"IBMTSSVC_SyncCopySynchronizedSet:
          //CopyType=3;Status=2;NativeState=3";
          if (indicationIdentifier == null)
          {
            Trace.trace(
              4096L,
              this,
              "handleIndication(CIMEvent)",
              "("
                + hwLocation
                + ") "
                + indicationType
                + ": "
                + "IndicationIdentifier property not found for "
                + "indication => "
                + indicationCOP.toString()
                + ", IndicationIdentifier="+ indicationIdentifier);
            return;
          }
          else
          {
            StringTokenizer strTokenInitial =
              new StringTokenizer(indicationIdentifier, ":");
            strTokenInitial.nextToken(); //Skip this token.
            String syncInformation = strTokenInitial.nextToken();
            StringTokenizer strTokenSyncInfo =
              new StringTokenizer(syncInformation,"=;");
            // Parsed the same way as the pair branch, with Status in place of SyncState and no
            // WhenSynced key. A WhenSynced pair here would be skipped as unrecognized.
            while (strTokenSyncInfo.hasMoreTokens())
            {
              String param = strTokenSyncInfo.nextToken();
              if (param.equals("CopyType"))
              {
                copyType = Integer.parseInt(strTokenSyncInfo.nextToken());
              }
              else if (param.equals("Status"))
              {
                status = Integer.parseInt(strTokenSyncInfo.nextToken());
              }
              else if (param.equals("NativeState"))
              {
                nativeState = Integer.parseInt(strTokenSyncInfo.nextToken());
              }
            }
            // copyType only decides whether this branch goes on. It is not passed to
            // buildConsistencyGroup, which receives only the path, status and nativeState.
            if (copyType == 0)
            {
              Trace.trace(
                4096L,
                this,
                "handleIndication(CIMEvent)",
                "("
                  + hwLocation
                  + ") "
                  + indicationType
                  + ": "
                  + "Invalid copy type (copyType=" + copyType + ") for " +
                      "the indication [status=" + status +
                      ", nativeState=" + nativeState
                  + "] => "
                  + indicationCOP.toString()
                  + ", IndicationIdentifier="+ indicationIdentifier);
              return;
            }            
          }
          Trace.trace(
            4096L,
            this,
            "handleIndication(CIMEvent)",
            "("
              + stateMonitor.getHardwareClient().getHardwareLocation()
              + ") "
              + indicationType
              + ": Received indication=>"
              + indicationCOP.toString()
              + ", IndicationIdentifier="+ indicationIdentifier);
          theConsistencyGroup =
            ((LSHardwareClient) stateMonitor.getHardwareClient())
              .getRelationshipStateProcessor()
                .buildConsistencyGroup(
                  indicationCOP,
                  status,
                  nativeState);
          if (theConsistencyGroup == null)
          {
            //We were not able to get the consistency group from the passed CIMObjectPath
            //No event can be sent.
            Trace.trace(
              2048L,
              this,
              "handleIndication(CIMEvent)",
              "Unable to get build the relationship object from the CIMOM " +
              "for the CIMObjectPath "
                + indicationCOP
                + ".  Will not be able to "
                + "issue event notification for this indication.");
            return;
          }
          ConsistencyGroupEvent cgEvent = null;
          try
          {
            // Unlike the pair event, no event type is passed; only the group is given to the
            // constructor.
            cgEvent = new ConsistencyGroupEvent(theConsistencyGroup);
          } catch (EventCreationException ex)
          {
            Trace.trace(
              2048L,
              this,
              "handleIndication(CIMEvent)",
              "("
                + hwLocation
                + ") "
                + "Unable to create the consistency group change event"
                + " for the consistency group "
                + theConsistencyGroup);
            Trace.exception(this, "handleIndication(CIMEvent)", ex);
            return;
          }
          // Sent the same way as the pair event, with the JNDI names taken from the group event.
          stateMonitor.sendEvent(
            cgEvent.getJmsFactoryJNDI(), 
            cgEvent.getJmsTopicJNDI(), 
            cgEvent);
          Trace.trace(
            4096L,
            this,
            "handleIndication(CIMEvent)",
            "("
              + hwLocation
              + ") "
              + "Consistency Group Event: "
              + cgEvent);
          
        }
        else
        {
          // Any other source class is logged and triggers a full element catalog repopulation.
          Trace.trace(4096L,
            this,
            "handleIndication(CIMEvent)",
            "(" + hwLocation + ") "
              + "Unsupported indication ("
              + indicationType
              + ")=>"
              + indicationCOP.toString()
              + ", IndicationIdentifier="+ indicationIdentifier);
          stateMonitor.populateElementCatalog();
        }

      } else 
      {
        // Indication classes other than the four handled above are only traced.
        Trace.trace(4096L,
          this,
          "handleIndication(CIMEvent)",
          "(" + hwLocation + ") "
            + "Unsupported indication type "
            + indicationType);
      }
    }
  }
}
