/*
 * Collects monitoring entities from a delivery controller's OData service over HTTP and turns them
 * into a ResultSet. getLatestResultSet first makes sure an API version is known through
 * oDataVersionDetected, which probes the Data endpoint for v2 and then v1 via getData. It then
 * builds one filtered query per entity set, submits each through submitWork to a fixed thread pool
 * as a RetrieveEntitiesInParallel task, and waits on each submitted Future in getResultForURI with
 * a per-resource timeout. Tasks walk the shared delivery controller list for failover and record
 * timings in lastCollectionPerformance. getResultForURI folds each outcome into
 * collectionStatistics, which drive both the differential start times and the back-off for failing
 * resources, and serialize/deserialize carry that state between runs.
 */
package com.garterel.citrix.xendesktop.dataRetrieval;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.SystemDefaultCredentialsProvider;
import org.apache.http.impl.client.WinHttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.olingo.client.api.ODataClient;
import org.apache.olingo.client.api.communication.response.ODataRetrieveResponse;
import org.apache.olingo.client.api.domain.ClientEntity;
import org.apache.olingo.client.api.domain.ClientEntitySet;
import org.apache.olingo.client.api.http.HttpClientFactory;
import org.apache.olingo.client.core.ODataClientFactory;
import org.apache.olingo.client.core.http.NTLMAuthHttpClientFactory;
import org.apache.olingo.commons.api.format.ContentType;
import org.apache.olingo.commons.api.http.HttpMethod;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import com.garterel.citrix.xendesktop.XenDesktopConstants;
import com.garterel.citrix.xendesktop.helpers.EntityToResourceHelper;
import com.garterel.citrix.xendesktop.negotiateAuth.ODataEntitySetRequestImpl;
import com.garterel.citrix.xendesktop.negotiateAuth.WindowsCredentialsProvider;
import com.garterel.citrix.xendesktop.negotiateAuth.WindowsNTLMSchemeFactory;
import com.garterel.citrix.xendesktop.negotiateAuth.WindowsNegotiateSchemeFactory;
import com.garterel.citrix.xendesktop.types.Application;
import com.garterel.citrix.xendesktop.types.ApplicationInstance;
import com.garterel.citrix.xendesktop.types.Catalog;
import com.garterel.citrix.xendesktop.types.CollectionPerformance;
import com.garterel.citrix.xendesktop.types.CollectionStatistic;
import com.garterel.citrix.xendesktop.types.Connection;
import com.garterel.citrix.xendesktop.types.ConnectionFailureLog;
import com.garterel.citrix.xendesktop.types.Desktop;
import com.garterel.citrix.xendesktop.types.DesktopGroup;
import com.garterel.citrix.xendesktop.types.Hypervisor;
import com.garterel.citrix.xendesktop.types.LoadIndex;
import com.garterel.citrix.xendesktop.types.Machine;
import com.garterel.citrix.xendesktop.types.MachineFailureLog;
import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.citrix.xendesktop.types.Session;
import com.garterel.citrix.xendesktop.types.User;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.IResourceEvent;
import com.garterel.exuno.result.ResourceEvent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

/**
 * Holds settings read once from ConnectionInfo in the constructor, plus state carried from one
 * collection to the next; pool threads running RetrieveEntitiesInParallel share
 * deliveryControllers, lastSuccessfulDeliveryController and lastCollectionPerformance with the
 * calling thread.
 */
public class ODataCaller
{
  /**
   * Credentials are used both by the Olingo NTLM factory and by the HttpClient credential
   * providers built in getCloseableHttpClient.
   */
  private final String oDataUsername;
  private final String oDataPassword;
  /**
   * Empty string when odata_domain is absent.
   */
  private final String oDataDomain;



  /**
   * Lifetime of the cached lastResultSet and the base of defaultODataTimeout and of the default
   * differential window; clamped to at least 1, default 5.
   */
  private final Integer collectionIntervalInMinutes;
  /**
   * First entry of the failover list, the only host probed by getData, and the fallback
   * serialization prefix.
   */
  private final String userSpecifiedDeliveryController;

  /**
   * When false the pool has a single thread, so the twelve queries run one after another.
   */
  private final Boolean parallelizeODataCallsFlag;
  // Collection interval in seconds unless configured otherwise.
  private final Long defaultODataTimeout;
  /**
   * Thread count of the fixed pool created for each collection: 1 to 100, default 100 when
   * parallel, otherwise 1.
   */
  private final Integer odataThreadPoolSize;
  /**
   * Kept for getTimeout, which reads the per-resource timeout keys each time it is called.
   */
  private final ConnectionInfo connectionInfo;
  /**
   * The same list object is passed to every ResultSet this class builds; this class only ever adds
   * timeout events to it.
   */
  private final List<IResourceEvent> externalEventsForAdapterInstance;

  /**
   * Lock guarding reordering and extension of deliveryControllers and the update of
   * lastSuccessfulDeliveryController after a successful call.
   */
  private final Object synchronizationObject;
  /**
   * Maps each full query URI, filter included, to its pending Future; submitWork fills it,
   * getResultForURI reads it by the identical string, and a full collection clears it at the end.
   */
  private final Map<String, Future<List<ClientEntity>>> oDataResourceURIToResult;

  /**
   * File name prefix for persisted state, for example path "/tmp/" and id "a1" give
   * "/tmp/a1_delivery_controllers".
   */
  private final String serializationPrefix;
  /**
   * When true, getURIStartTime ignores stored last-success times and always uses the
   * interval-based window.
   */
  private final Boolean ignoreLastCollectionTimeParameter;

  /**
   * Null until detection succeeds or deserialize loads a value; a non-null value skips all
   * probing.
   */
  private Integer oDataVersion;
  /**
   * Start time of the last full collection, used for the cache check and as the timestamp of
   * timeout events.
   */
  private DateTime lastCollectionTime;

  private ResultSet lastResultSet;
  /**
   * NOT_YET_SET before any success, "N/A" after a query fails on every controller, otherwise the
   * host that last answered.
   */
  private String lastSuccessfulDeliveryController;

  /**
   * Failover order with lower-cased entries; the first entry is tried first, and the list is
   * replaced by new lists when reordered or extended.
   */
  private List<String> deliveryControllers;


  /**
   * Per-query-URI timing, submission time and failure flag of the current collection, written by
   * pool threads and read by getResultForURI.
   */
  private Map<String, CollectionPerformance> lastCollectionPerformance;

  /**
   * Earliest creation time among the current connections or sessions, persisted by serialize.
   */
  private DateTime lastUsedConnectionTime;
  /**
   * Keyed by base URI, the part of a query before '?', so all filter variants of one entity set
   * share a statistic.
   */
  private Map<String, CollectionStatistic> collectionStatistics;



  /**
   * Sentinel meaning no call has succeeded yet; it suppresses the failover log message on the
   * first success.
   */
  private final String NOT_YET_SET = "NOT_YET_SET";

  /**
   * Suffixes appended to serializationPrefix to form the four persisted file names.
   */
  private final String DELIVERY_CONTROLLERS_SERIALIZED_FILENAME = "delivery_controllers";
  private final String LAST_USED_CONNECTION_TIME_SERIALIZED_FILENAME = "last_used_connection_time";
  private final String COLLECTION_STATISTICS_SERIALIZED_FILENAME = "collection_statistics";
  private final String ODATA_VERSION_SERIALIZED_FILENAME = "odata_version";
  /**
   * Raised by getData and by tasks when v1 is selected but Windows authentication is unavailable.
   */
  private static final String ODATA_V1_UNAVAILABLE_WINDOWS_AUTHENTICATION_EXCEPTION_MESSAGE = "A successful connection to v1 of the " +
    "OData API requires authentication through the Negotiate protocol, which is only available on Windows.";




  /**
   * Reads and clamps all settings without any network I/O; userSpecifiedDeliveryController must be
   * assigned before serializationPrefix, which falls back to it.
   */
  public ODataCaller(ConnectionInfo connectionInfo) {
    this.connectionInfo = connectionInfo;

    // Get user name and password.
    this.oDataUsername = this.connectionInfo.get("odata_username");
    this.oDataPassword = this.connectionInfo.get("odata_password");

    // A missing key yields an empty domain rather than null for the credential objects.
    this.oDataDomain = this.connectionInfo.has("odata_domain") ?
      this.connectionInfo.get("odata_domain") : "";


    // Get delivery controller.
    this.userSpecifiedDeliveryController = this.connectionInfo.get("delivery_controller");

    // Calls are parallelized by default.
    this.parallelizeODataCallsFlag = getBoolean("parallelize_odata_calls",
      true,
      this.connectionInfo);

    // Get collection interval.
    this.collectionIntervalInMinutes = getInteger("collection_interval",
      5,
      1,
      Integer.MAX_VALUE,
      this.connectionInfo);

    // OData timeout.
    this.defaultODataTimeout = this.collectionIntervalInMinutes.intValue() * 60L;

    // The prefix is concatenated without adding a separator, so a directory path needs its
    // trailing separator.
    final String pathPrefix = this.connectionInfo.has("serialized_object_path") ?
      this.connectionInfo.get("serialized_object_path") : "";
    if(this.connectionInfo.has("unique_id_for_serialized_objects"))
    {
      // With a unique id, for example "a1", the prefix becomes pathPrefix + "a1_"; without one the
      // controller name takes its place.
      this.serializationPrefix = pathPrefix + this.connectionInfo.get("unique_id_for_serialized_objects") + "_";
    }
    else
    {
      this.serializationPrefix = pathPrefix + this.userSpecifiedDeliveryController + "_";
    }

    if(this.connectionInfo.has("ignore_last_collection_time_parameter"))
    {
      // Boolean.valueOf yields true only for "true" in any case; any other text, such as "yes", is
      // false.
      this.ignoreLastCollectionTimeParameter = Boolean.valueOf(this.connectionInfo.get("ignore_last_collection_time_parameter"));
    }
    else
    {
      this.ignoreLastCollectionTimeParameter = false;
    }

    // Call thread pool size.
    if(this.parallelizeODataCallsFlag)
    {
      // Clamped to 1..100, so "250" gives 100, while "abc" or an empty value gives the default
      // 100.
      this.odataThreadPoolSize = getInteger("odata_call_thread_pool_size",
        100,
        1,
        100,
        this.connectionInfo);
    }
    else
    {
      this.odataThreadPoolSize = 1;
    }

    // A null version makes the first getLatestResultSet or testConnection probe the service,
    // unless deserialize restores one first.
    this.oDataVersion = null;

    this.lastResultSet = null;
    this.lastCollectionTime = null;
    // Synchronized because pool threads write timings while the calling thread reads them.
    this.lastCollectionPerformance = Collections.synchronizedMap(new HashMap<>());
    // Lower-cased so the contains checks in updateDeliveryControllerList match the lower-cased DNS
    // names added there.
    this.deliveryControllers = Collections.synchronizedList(new ArrayList<>(Collections.singletonList(userSpecifiedDeliveryController.toLowerCase())));
    this.lastSuccessfulDeliveryController = NOT_YET_SET;

    // Starts at construction time until deserialize or a collection overwrites it.
    this.lastUsedConnectionTime = new DateTime();

    this.synchronizationObject = new Object();
    this.oDataResourceURIToResult = Collections.synchronizedMap(new HashMap<>());

    this.collectionStatistics = Collections.synchronizedMap(new HashMap<>());

    this.externalEventsForAdapterInstance = Collections.synchronizedList(new ArrayList<>());
  }

  /**
   * Returns the cached ResultSet while it is younger than the collection interval; otherwise
   * detects the API version, fetches twelve entity sets concurrently, prunes connections and load
   * indexes, derives desktops and the last used connection time, and caches a new ResultSet.
   */
  public ResultSet getLatestResultSet() {
    ExUnoLogger.debug("Entered ODataCaller.getLatestResultSet().");

    // Example: with a 5-minute interval and a collection at 10:00, a call at 10:03 gets the cached
    // set, while a call at 10:05 or later collects again.
    if (lastResultSet != null &&
        lastCollectionTime != null &&
        new DateTime().isBefore(lastCollectionTime.plusMinutes(this.collectionIntervalInMinutes))) {
      ExUnoLogger.info("Returning the ResultSet collected at <" + lastCollectionTime + ">.");
      ExUnoLogger.debug("Exiting ODataCaller.getLatestResultSet().");
      return lastResultSet;
    }

    // Without a known version, an empty ResultSet is created once and then reused, or the older
    // one is returned; lastCollectionTime stays unchanged, so the next call tries detection again.
    if(!oDataVersionDetected()) {
      if (lastResultSet == null) {
        lastResultSet = new ResultSet(new ArrayList<>(),
          new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(),
          new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(),
          new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(),
          new HashMap<>());
      }
      return lastResultSet;
    }

    ExUnoLogger.info("Planning to retrieve OData metrics.");
    // A fresh map each collection keeps older timings out; tasks write into this new map because
    // they are submitted after the assignment.
    lastCollectionPerformance = Collections.synchronizedMap(new HashMap<>());
    // Set before any query starts, so the cache window and event timestamps count from the start
    // of collection.
    lastCollectionTime = new DateTime();

    // One second short of the interval, for example 5 minutes gives now minus 299 seconds, in UTC.
    final DateTime collectionIntervalMinusOneSecond = new DateTime().toDateTime(DateTimeZone.UTC)
      .minusSeconds((this.collectionIntervalInMinutes * 60) - 1);

    // LoadIndexes always use a fixed one-hour window and never the stored last-success time.
    final DateTime oneHourAgo = new DateTime().toDateTime(DateTimeZone.UTC).minusHours(1);

    // The pattern has no zone, so both times are converted to UTC first to make the literal a UTC
    // time.
    final DateTimeFormatter dateTimeFormatterForURI = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
    final String oneHourAgoForURI = oneHourAgo.toString(dateTimeFormatterForURI);

    ExUnoLogger.info("Current time (UTC): <" + lastCollectionTime.toDateTime(DateTimeZone.UTC) + ">, " +
      "collectionIntervalInMinutes: <" + this.collectionIntervalInMinutes + ">, " +
      "collectionIntervalMinusOneSecond ago: <" + collectionIntervalMinusOneSecond + ">");

    long start = System.currentTimeMillis();

    // Differential collection: start times follow the last successful collection of each resource.
    String startTimeForApplicationInstances = getURIStartTime("Data/ApplicationInstances",
      collectionIntervalMinusOneSecond,
      dateTimeFormatterForURI);
    String startTimeForConnectionFailureLogs = getURIStartTime("Data/ConnectionFailureLogs",
      collectionIntervalMinusOneSecond,
      dateTimeFormatterForURI);
    String startTimeForConnections = getURIStartTime("Data/Connections",
      collectionIntervalMinusOneSecond,
      dateTimeFormatterForURI);
    String startTimeForMachineFailureLogs = getURIStartTime("Data/MachineFailureLogs",
      collectionIntervalMinusOneSecond,
      dateTimeFormatterForURI);
    String startTimeForSessions = getURIStartTime("Data/Sessions",
      collectionIntervalMinusOneSecond,
      dateTimeFormatterForURI);

    // LifecycleState eq 0 is the same filter used for Applications, Catalogs, DesktopGroups,
    // Hypervisors and Machines.
    final String applicationsURI = "Data/Applications" + "?$filter=" +
      "LifecycleState eq 0";

    // Keeps instances still open (null EndDate) plus those that ended at or after the window
    // start.
    final String applicationInstancesURI = "Data/ApplicationInstances" + "?$filter=" +
      "EndDate eq null or EndDate ge datetime" + "'" + startTimeForApplicationInstances + "'";
    final String catalogsURI = "Data/Catalogs" + "?$filter=" +
      "LifecycleState eq 0";
    final String connectionFailureLogsURI = "Data/ConnectionFailureLogs" + "?$filter=" +
      "FailureDate ge datetime" + "'" + startTimeForConnectionFailureLogs + "'";
          // Open or recently disconnected connections, excluding those with no protocol or the
          // Console protocol.
          final String connectionsURI = "Data/Connections" + "?$filter=" +
            "(" + "DisconnectDate eq null or DisconnectDate ge datetime" + "'" + startTimeForConnections + "')" +
            " and " + "Protocol ne null" +
            " and " + "Protocol ne 'Console'";

    final String desktopGroupsURI = "Data/DesktopGroups" + "?$filter=" +
      "LifecycleState eq 0";
    final String hypervisorsURI = "Data/Hypervisors" + "?$filter=" +
      "LifecycleState eq 0";
    // Load indexes created within the last hour; later pruning keeps one per machine.
    final String loadIndexesURI = "Data/LoadIndexes" + "?$filter=" +
      "CreatedDate ge datetime" + "'" + oneHourAgoForURI + "'";
    final String machineFailureLogsURI = "Data/MachineFailureLogs" + "?$filter=" +
      "FailureEndDate ge datetime" + "'" + startTimeForMachineFailureLogs + "'";
    final String machinesURI = "Data/Machines" + "?$filter=" +
      "LifecycleState eq 0";
          final String sessionsURI = "Data/Sessions" + "?$filter=" +
            "EndDate eq null or EndDate ge datetime" + "'" + startTimeForSessions + "'";
    // Users are fetched without a filter.
    final String usersURI = "Data/Users";

    ExUnoLogger.debug(parallelizeODataCallsFlag ? "Performing parallel execution." : "Performing sequential execution.");
    // A new pool is created for each collection and shut down once every result has been read.
    ExecutorService executorService = Executors.newFixedThreadPool(odataThreadPoolSize);

    // Each URI string becomes the key of its Future, so getResultForURI must receive exactly the
    // same string.
    submitWork(executorService, applicationsURI);
    submitWork(executorService, applicationInstancesURI);
    submitWork(executorService, catalogsURI);
    submitWork(executorService, connectionFailureLogsURI);
    submitWork(executorService, connectionsURI);
    submitWork(executorService, desktopGroupsURI);
    submitWork(executorService, hypervisorsURI);
    submitWork(executorService, loadIndexesURI);
    submitWork(executorService, machineFailureLogsURI);
    submitWork(executorService, machinesURI);
    submitWork(executorService, sessionsURI);
    submitWork(executorService, usersURI);

    // Each get waits up to its own timeout from the moment it is called, so the waits do not share
    // one deadline; failures yield empty maps rather than exceptions.
    HashMap<Long, ApplicationInstance> applicationInstances = EntityToResourceHelper.getApplicationInstances(getResultForURI(applicationInstancesURI));
    HashMap<String, Application> applications = EntityToResourceHelper.getApplications(getResultForURI(applicationsURI));
    HashMap<String, Catalog> catalogs = EntityToResourceHelper.getCatalogs(getResultForURI(catalogsURI));
    HashMap<Long, ConnectionFailureLog> connectionFailureLogs = EntityToResourceHelper.getConnectionFailureLogs(getResultForURI(connectionFailureLogsURI));
    HashMap<Long, Connection> connections = EntityToResourceHelper.getConnections(getResultForURI(connectionsURI));
    HashMap<String, DesktopGroup> desktopGroups = EntityToResourceHelper.getDesktopGroups(getResultForURI(desktopGroupsURI));
    HashMap<String, Hypervisor> hypervisors = EntityToResourceHelper.getHypervisors(getResultForURI(hypervisorsURI));
    HashMap<Long, LoadIndex> loadIndexes = EntityToResourceHelper.getLoadIndexes(getResultForURI(loadIndexesURI));
    HashMap<Long, MachineFailureLog> machineFailureLogs = EntityToResourceHelper.getMachineFailureLogs(getResultForURI(machineFailureLogsURI));
    HashMap<String, Machine> machines = EntityToResourceHelper.getMachines(getResultForURI(machinesURI));
    HashMap<String, Session> sessions = EntityToResourceHelper.getSessions(getResultForURI(sessionsURI));
    HashMap<Long, User> users = EntityToResourceHelper.getUsers(getResultForURI(usersURI));

    // shutdown accepts no new tasks but neither cancels nor interrupts those still running, such
    // as ones whose wait timed out.
    executorService.shutdown();

    long elapsed = System.currentTimeMillis() - start;
    ExUnoLogger.info("Total OData retrieval time: <" + elapsed + "> milliseconds");

    ExUnoLogger.info("Manually filtered entities:");

            // Filter out Connections that are not associated with a Session.
            HashMap<Long, Connection> filteredConnections = new HashMap<>();
            for(Connection connection : connections.values())
            {
              // A connection is kept only when its session key is among the keys of the Sessions
              // just retrieved.
              if(sessions.containsKey(connection.getSessionKey()))
              {
                filteredConnections.put(connection.getId(), connection);
              }
            }

            // Keep only the newest LoadIndex per Machine.
            HashMap<Long, LoadIndex> filteredLoadIndexes = new HashMap<>();
            HashMap<String, LoadIndex> machineIdToLoadIndex = new HashMap<>();
            for(LoadIndex loadIndex : loadIndexes.values())
            {
              // Load indexes for machines missing from this Machines result are dropped with a
              // warning.
              if(!machines.containsKey(loadIndex.getMachineId()))
              {
                ExUnoLogger.warn("A LoadIndex was encountered for a Machine we did not receive in the latest Machines retrieval: <" + loadIndex + ">");
                continue;
              }

              if(machineIdToLoadIndex.containsKey(loadIndex.getMachineId()))
              {
                // Strictly later wins, so with equal dates the first one seen stays; for example
                // entries at 10:00 and 10:05 for one machine keep the 10:05 one.
                if(loadIndex.getCreatedDate().isAfter(machineIdToLoadIndex.get(loadIndex.getMachineId()).getCreatedDate().toInstant()))
                {
                  machineIdToLoadIndex.put(loadIndex.getMachineId(), loadIndex);
                }
              }
              else
              {
                machineIdToLoadIndex.put(loadIndex.getMachineId(), loadIndex);
              }
            }
            // Survivors are re-keyed by their own id to match the ResultSet map type.
            for(LoadIndex entry : machineIdToLoadIndex.values())
            {
              filteredLoadIndexes.put(entry.getId(), entry);
            }

    ExUnoLogger.info("  Pruned Connections from <" + connections.size() + "> to <" + filteredConnections.size() + ">.");
    ExUnoLogger.info("  Pruned LoadIndexes from <" + loadIndexes.size() + "> to <" + filteredLoadIndexes.size() + ">.");

    // Runs under the lock because pool threads, possibly still running after shutdown, reorder the
    // same list under it.
    synchronized (synchronizationObject) {
      updateDeliveryControllerList(machines.values());
    }

    HashMap<String, Desktop> desktops = new HashMap<>();

    // One Desktop per delivery group, except AppsOnly groups and groups lacking a name or id.
    for(DesktopGroup desktopGroup : desktopGroups.values())
    {
      if(desktopGroup.getDeliveryTypeEnum().equalsIgnoreCase("AppsOnly"))
      {
        // Do nothing.
      }
      // Only create desktops for DesktopGroups with a name and id, to avoid "null" name desktops.
      else if(desktopGroup.getName() == null || desktopGroup.getId() == null)
      {
        // Do nothing.
      }
      else
      {
        Desktop desktop = new Desktop(desktopGroup.getName(), desktopGroup.getId());
        desktops.put(desktop.getId(), desktop);
      }
    }
    ExUnoLogger.info("Created <" + desktops.size() + "> Desktop" + (desktops.size() == 1 ? "" : "s") + ".");

    // lastUsedConnectionTime becomes the earliest creation date among kept connections, else among
    // sessions, else the collection start; for example connections created at 09:10 and 08:55 give
    // 08:55.
    if(filteredConnections.isEmpty())
    {
      if(sessions.isEmpty())
      {
        lastUsedConnectionTime = lastCollectionTime;
      }
      else
      {
        boolean firstIteration = true;
        for(Session session : sessions.values())
        {
          if(firstIteration)
          {
            lastUsedConnectionTime = session.getCreatedDate();
            firstIteration = false;
          }
          else
          {
            if(session.getCreatedDate().isBefore(lastUsedConnectionTime))
            {
              lastUsedConnectionTime = session.getCreatedDate();
            }
          }
        }
      }
    }
    else
    {
      boolean firstIteration = true;
      for(Connection connection : filteredConnections.values())
      {
        if(firstIteration)
        {
          lastUsedConnectionTime = connection.getCreatedDate();
          firstIteration = false;
        }
        else
        {
          if(connection.getCreatedDate().isBefore(lastUsedConnectionTime))
          {
            lastUsedConnectionTime = connection.getCreatedDate();
          }
        }
      }
    }

    // Connections and load indexes enter the ResultSet in their pruned form, the other sets as
    // converted.
    lastResultSet = new ResultSet(externalEventsForAdapterInstance, applications, applicationInstances, catalogs, connectionFailureLogs,
      filteredConnections, desktopGroups, desktops, hypervisors, filteredLoadIndexes, machineFailureLogs, machines, sessions, users);
    ExUnoLogger.debug("Exiting ODataCaller.getLatestResultSet().");

    // Clearing the Futures keeps a later call from waiting on or reusing a result from this
    // collection.
    oDataResourceURIToResult.clear();

    return lastResultSet;
  }

  /**
   * Returns the window start for a differential query: the stored last successful collection plus
   * one millisecond, or the interval-based default when there is no statistic, the override flag
   * is set, or the stored time equals DATE_TIME_MIN, meaning no success yet.
   */
  private String getURIStartTime(String baseURI,
                                 DateTime collectionIntervalMinusOneSecond,
                                 DateTimeFormatter dateTimeFormatter)
  {
    String theDefault = collectionIntervalMinusOneSecond.toString(dateTimeFormatter);
    if(collectionStatistics.containsKey(baseURI) && !ignoreLastCollectionTimeParameter)
    {
      DateTime collectionTime = collectionStatistics.get(baseURI).getLastSuccessfulCollection();
      if(collectionTime.getMillis() == XenDesktopConstants.DATE_TIME_MIN.getMillis())
      {
        return theDefault;
      }
      else
      {
        return collectionTime.plusMillis(1).toString(dateTimeFormatter);
      }
    }
    else
    {
      return theDefault;
    }
  }

  /**
   * Probes the version currently held in oDataVersion by fetching the Data/ root from the
   * user-specified controller only; it returns normally only on status 200 with a parsable body
   * and throws otherwise, which oDataVersionDetected relies on.
   */
  private void getData() throws Exception {

    ExUnoLogger.debug("Entered ODataCaller.getData().");

    ODataClient client = ODataClientFactory.getClient();
    ExUnoLogger.debug("Created ODataClient <" + client.toString() + ">");

    // Same NTLM factory and JSON formats as each task sets on its own client.
    client.getConfiguration().setHttpClientFactory(getHttpClientFactory());
    ExUnoLogger.debug("Set HttpClientFactory <" + client.getConfiguration().getHttpClientFactory().toString() + ">");
    client.getConfiguration().setDefaultMediaFormat(ContentType.APPLICATION_JSON);
    ExUnoLogger.debug("Set DefaultMediaFormat <" + client.getConfiguration().getDefaultMediaFormat().toString() + ">");
    client.getConfiguration().setDefaultBatchAcceptFormat(ContentType.APPLICATION_JSON);
    ExUnoLogger.debug("Set DefaultBatchAcceptFormat <" + client.getConfiguration().getDefaultBatchAcceptFormat().toString() + ">");
    client.getConfiguration().setDefaultPubFormat(ContentType.APPLICATION_JSON);
    ExUnoLogger.debug("Set DefaultPubFormat <" + client.getConfiguration().getDefaultPubFormat().toString() + ">");
    client.getConfiguration().setDefaultValueFormat(ContentType.APPLICATION_JSON);
    ExUnoLogger.debug("Set DefaultValueFormat <" + client.getConfiguration().getDefaultValueFormat().toString() + ">");

    String resourceURI = "Data/";
    // For version 2 the URI ends in /OData/v2/Data/, which makes getCloseableHttpClient choose
    // service-document headers.
    URI uri = client.newURIBuilder(getServiceRoot(userSpecifiedDeliveryController, oDataVersion))
      .appendEntitySetSegment(resourceURI)
      .build();
    ExUnoLogger.debug("Created URI <" + uri.toString() + ">");

    // For v1, we only accept WinAuth queries.
    if(oDataVersion == 1 && !WinHttpClients.isWinAuthAvailable())
    {
      // Thrown before any HTTP client is built, so on a host without Windows authentication the v1
      // probe always fails.
      throw new Exception(ODATA_V1_UNAVAILABLE_WINDOWS_AUTHENTICATION_EXCEPTION_MESSAGE);
    }

    // try-with-resources closes the HttpClient; the response is closed explicitly on both
    // branches.
    try (CloseableHttpClient closeableHttpClient = getCloseableHttpClient(uri, resourceURI)) {
      CloseableHttpResponse closeableHttpResponse = closeableHttpClient.execute(
        client.getConfiguration().getHttpUriRequestFactory().create(HttpMethod.GET, uri));

      int statusCode = closeableHttpResponse.getStatusLine().getStatusCode();
      if (statusCode == 200) {
        try {
          // The parsed result is discarded; only a successful parse counts as proof that the
          // version works.
          new ODataEntitySetRequestImpl(client, uri, closeableHttpResponse).execute();
        } catch (Exception e) {
          ExUnoLogger.error("Encountered an exception when attempting to get a result from ODataEntitySetRequestImpl!", e);
          throw e;
        } finally {
          closeableHttpResponse.close();
        }

        ExUnoLogger.debug("Executed the URI request.");
      } else {
        closeableHttpResponse.close();
        throw new Exception("Status code was not 200, it was <" + statusCode + ">.");
      }
    }

    ExUnoLogger.debug("Exiting ODataCaller.getData().");
  }

  /**
   * Builds a new HttpClient for one request: OData headers chosen by URI shape, an authentication
   * scheme chosen by API version and platform, and connect and socket timeouts taken from
   * getTimeout in seconds and converted to milliseconds, for example 300 s gives 300000 ms.
   */
  private CloseableHttpClient getCloseableHttpClient(URI uri, String resourceURI) throws Exception
  {
    ArrayList<BasicHeader> defaultHeaders = new ArrayList<>(Arrays.asList(new BasicHeader("OData-MaxVersion", "4.0"),
      new BasicHeader("OData-Version", "4.0")));

    // Only the root probe URI ends with /Data/; entity set queries end with a set name or a filter
    // and get the Atom feed headers.
    if(uri.toString().endsWith("/Data/"))
    {
      defaultHeaders.addAll(Arrays.asList(new BasicHeader("Accept", "application/atomsvc+xml"),
        new BasicHeader("Content-Type", "application/atom+xml")));
    }
    else
    {
      defaultHeaders.addAll(Arrays.asList(new BasicHeader("Accept", "application/atom+xml;type=feed"),
        new BasicHeader("Content-Type", "application/atom+xml;type=feed")));
    }

    HttpClientBuilder httpClientBuilder = WinHttpClients.custom();
    // Chooses Negotiate for v1, NTLM when Windows authentication is available, and otherwise plain
    // NT credentials with HttpClient's default schemes, reading the oDataVersion field.
    if(oDataVersion == 1 )
    {
      Registry windowsOdataV1Registry = RegistryBuilder.create()
        .register("Negotiate", new WindowsNegotiateSchemeFactory(null))
        .build();

      httpClientBuilder = httpClientBuilder.setDefaultAuthSchemeRegistry(windowsOdataV1Registry)
        .setDefaultCredentialsProvider(new WindowsCredentialsProvider(new SystemDefaultCredentialsProvider(),
          oDataUsername, oDataPassword, oDataDomain));
    }
    else if (WinHttpClients.isWinAuthAvailable()) {
      Registry windowsODataV2Registry = RegistryBuilder.create()
        .register("NTLM", new WindowsNTLMSchemeFactory(null))
        .build();

      httpClientBuilder = httpClientBuilder.setDefaultAuthSchemeRegistry(windowsODataV2Registry)
        .setDefaultCredentialsProvider(new WindowsCredentialsProvider(new SystemDefaultCredentialsProvider(),
          oDataUsername, oDataPassword, oDataDomain));
    }
    else
    {
      // Without Windows authentication, fall back to plain NT credentials.
      BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
      // AuthScope.ANY offers these credentials to any host and realm, with an empty workstation
      // name.
      credsProvider.setCredentials(
        AuthScope.ANY,
        new NTCredentials(oDataUsername, oDataPassword, "", oDataDomain));
      httpClientBuilder = httpClientBuilder.setDefaultCredentialsProvider(credsProvider);
    }

    Integer timeout;
    try
    {
      // "Data/" matches no timeout key and gets the default, while "Data/Sessions?$filter=..."
      // reduces to "Data/Sessions".
      Long longTimeout = getTimeout(getBaseURI(resourceURI));
      //To convert to milliseconds.
      timeout = longTimeout.intValue() * 1000;
    }
    catch (Exception e)
    {
      // Any failure while reading the setting falls back to the default interval in seconds.
      timeout = defaultODataTimeout.intValue() * 1000;
    }

    RequestConfig requestConfig = RequestConfig.custom()
      // Connection timeout – is the time to establish the connection with the remote host. For example “http://example.com” – if a connection cannot be established before the timeout, a timeout error is received.
      .setConnectTimeout(timeout)

      // Socket timeout (SO_TIMEOUT) – the time waiting for data - i.e. the maximum period of inactivity between two consecutive data packets to be transmitted over the socket.
      .setSocketTimeout(timeout)
      .build();

    // Default headers and request config apply to every request made with this client.
    return httpClientBuilder.setDefaultRequestConfig(requestConfig).setDefaultHeaders(defaultHeaders).build();
  }

  public HashMap<String, CollectionPerformance> getLastCollectionPerformance()
  {
    // Returns a copy, so callers hold a map that later collections do not replace or change.
    return new HashMap<>(lastCollectionPerformance);
  }

  public String getLastSuccessfulDeliveryController() {
    return this.lastSuccessfulDeliveryController;
  }

  /**
   * Runs one query through the same submit and wait path using its own single-thread pool;
   * back-off in submitWork can skip it, giving an empty list, and its Future stays in the result
   * map until a full collection clears it.
   */
  public List<ClientEntity> getResultForASingleUri(String uri) {
    ExecutorService executorService = Executors.newFixedThreadPool(1);

    submitWork(executorService, uri);
    List<ClientEntity> result = getResultForURI(uri);

    executorService.shutdown();

    return result;
  }


  /**
   * Restores four values from files named serializationPrefix plus a suffix; a missing file leaves
   * the current value unchanged, and a restored non-null version skips detection.
   */
  public void deserialize() {
    try {
      InputStream inputStream = new FileInputStream(serializationPrefix + DELIVERY_CONTROLLERS_SERIALIZED_FILENAME);
      deliveryControllers = SerializationUtils.deserialize(inputStream);
    } catch (FileNotFoundException fnfe) {
      //Something's wrong. We'll get it next time.
    }

    try {
      InputStream inputStream = new FileInputStream(serializationPrefix + LAST_USED_CONNECTION_TIME_SERIALIZED_FILENAME);
      Long lastUsedConnectionTimeAsLong = SerializationUtils.deserialize(inputStream);
      // Stored as epoch milliseconds and rebuilt with Joda's DateTime(long) constructor in the
      // default zone.
      lastUsedConnectionTime = new DateTime(lastUsedConnectionTimeAsLong);
    } catch (FileNotFoundException fnfe) {
      //Something's wrong. We'll get it next time.
    }

    try {
      InputStream inputStream = new FileInputStream(serializationPrefix + COLLECTION_STATISTICS_SERIALIZED_FILENAME);
      collectionStatistics = SerializationUtils.deserialize(inputStream);
    } catch (FileNotFoundException fnfe) {
      //Something's wrong. We'll get it next time.
    }

    try {
      InputStream inputStream = new FileInputStream(serializationPrefix + ODATA_VERSION_SERIALIZED_FILENAME);
      oDataVersion = SerializationUtils.deserialize(inputStream);
    } catch (FileNotFoundException fnfe) {
      //Something's wrong. We'll get it next time.
    }
  }

  /**
   * Writes the four counterparts that deserialize reads; the casts succeed for the synchronized
   * wrappers, ArrayList and HashMap, which are all Serializable.
   */
  public void serialize() {
    try {
      OutputStream outputStream = new FileOutputStream(serializationPrefix + DELIVERY_CONTROLLERS_SERIALIZED_FILENAME);
      SerializationUtils.serialize((Serializable) deliveryControllers, outputStream);
    } catch (FileNotFoundException fnfe) {
      //Something's wrong. We'll get it next time.
    }

    try {
      OutputStream outputStream = new FileOutputStream(serializationPrefix + LAST_USED_CONNECTION_TIME_SERIALIZED_FILENAME);
      // Written as epoch milliseconds, the form deserialize reads back.
      Long lastUsedConnectionTimeAsLong = lastUsedConnectionTime.getMillis();
      SerializationUtils.serialize(lastUsedConnectionTimeAsLong, outputStream);
    } catch (FileNotFoundException fnfe) {
      //Something's wrong. We'll get it next time.
    }

    try {
      OutputStream outputStream = new FileOutputStream(serializationPrefix + COLLECTION_STATISTICS_SERIALIZED_FILENAME);
      SerializationUtils.serialize((Serializable) collectionStatistics, outputStream);
    } catch (FileNotFoundException fnfe) {
      //Something's wrong. We'll get it next time.
    }

    try {
      OutputStream outputStream = new FileOutputStream(serializationPrefix + ODATA_VERSION_SERIALIZED_FILENAME);
      // A null version is written too and read back as null, so detection runs again after a
      // restore.
      SerializationUtils.serialize(oDataVersion, outputStream);
    } catch (FileNotFoundException fnfe) {
      //Something's wrong. We'll get it next time.
    }
  }

  /**
   * Once a version is known, this returns without any network call; otherwise it probes v2 and v1
   * and throws if neither answers.
   */
  public void testConnection() throws Exception {
    if(!oDataVersionDetected()) {
      throw new Exception("Unable to connect to a known version of the OData API.");
    }
  }

  /**
   * Fetches one query's entities, trying each delivery controller in list order until one
   * responds, and records the outcome in lastCollectionPerformance for getResultForURI.
   */
  private class RetrieveEntitiesInParallel implements Callable<List<ClientEntity>> {
    private final String resourceURI;
    private final String username;
    /**
     * Version captured at submit time; username is used only in log messages.
     */
    private final Integer version;

    public RetrieveEntitiesInParallel(String resourceURI,
                                      String username,
                                      Integer version) {
      this.resourceURI = resourceURI;
      this.username = username;
      this.version = version;
    }

    @Override
    public List<ClientEntity> call() throws Exception {
      ODataClient client = ODataClientFactory.getClient();
      ODataRetrieveResponse<ClientEntitySet> response = null;
      CloseableHttpClient closeableHttpClient = null;

      Long start = null;
      URI uri = null;
      // Starts at the DATE_TIME_MIN sentinel so that failure records without a real attempt carry
      // it as their submission time.
      DateTime now = XenDesktopConstants.DATE_TIME_MIN;

      Boolean closeResponseAndClient = false;

      // Application resources are skipped for v1 of the API; return an empty collection.
      if(version == 1 && resourceURI.contains("Application"))
      {
        // Recorded as a successful zero-millisecond call, so it is not counted as a controller
        // failure.
        lastCollectionPerformance.put(resourceURI,
          new CollectionPerformance(resourceURI, 0L, now, false));
        return new ArrayList<>();
      }

      // For loop to failover delivery controllers if needed.
      for (String deliveryController : deliveryControllers) {
        // Timing restarts for each controller, so elapsed covers only the controller that finally
        // succeeded, retries included.
        start = System.currentTimeMillis();

        // Only spaces are escaped, for example "EndDate eq null" becomes "EndDate%20eq%20null";
        // other characters are left as they are.
        uri = client.newURIBuilder(getServiceRoot(deliveryController, version))
          .appendEntitySetSegment(resourceURI.replace(" ", "%20"))
          .build();

        // The factory and formats are set again on the same client for each controller attempt.
        client.getConfiguration().setHttpClientFactory(getHttpClientFactory());
        client.getConfiguration().setDefaultMediaFormat(ContentType.APPLICATION_JSON);
        client.getConfiguration().setDefaultBatchAcceptFormat(ContentType.APPLICATION_JSON);
        client.getConfiguration().setDefaultPubFormat(ContentType.APPLICATION_JSON);
        client.getConfiguration().setDefaultValueFormat(ContentType.APPLICATION_JSON);

        closeableHttpClient = null;
        CloseableHttpResponse closeableHttpResponse = null;
        closeResponseAndClient = false;
        try {
          // Submission time in UTC, later stored in the performance record and passed on to the
          // collection statistic.
          now = new DateTime().toDateTime(DateTimeZone.UTC);

          // For v1, we only accept WinAuth queries.
          if(version == 1 && !WinHttpClients.isWinAuthAvailable())
          {
            throw new Exception(ODATA_V1_UNAVAILABLE_WINDOWS_AUTHENTICATION_EXCEPTION_MESSAGE);
          }
          // A new HttpClient per controller, closed in finally on failure or after the body is
          // read on success.
          closeableHttpClient = getCloseableHttpClient(uri, resourceURI);

          // Try up to five times on this delivery controller before failing over to another delivery controller.
          int maximumRetries = 5;
          // Counts retryable failures: the check throws once the count exceeds 5, so one
          // controller gets at most six attempts in all, with no pause between them.
          int exceptionCount = 0;
          while (response == null) {
            ExUnoLogger.debug("URI <" + uri + "> exceptionCount: <" + exceptionCount + ">");
            try {
              closeableHttpResponse = closeableHttpClient.execute(client.getConfiguration().getHttpUriRequestFactory().create(HttpMethod.GET, uri));

              int statusCode = closeableHttpResponse.getStatusLine().getStatusCode();
              if (statusCode == 200) {
                response = new ODataEntitySetRequestImpl(client, uri, closeableHttpResponse).execute();
              } else {
                // First call on a thread that throws an exception will close.
                closeResponseAndClient = true;
                throw new Exception("HTTP status code was not 200, it was <" + statusCode + ">.");
              }
            } catch (Exception e) {
              // Retry only on ArrayIndexOutOfBoundsException or a 400 Bad Request.
              if (e.getClass().getSimpleName().equalsIgnoreCase("ArrayIndexOutOfBoundsException") ||
                  e.getMessage().startsWith("java.lang.ArrayIndexOutOfBoundsException") ||
                  e.getMessage().equalsIgnoreCase("(400) Bad Request [HTTP/1.1 400 Bad Request]")) {
                // Pre-increment, so the sixth retryable failure is the first with a count above 5.
                if (++exceptionCount > maximumRetries) {
                  // First call on a thread that throws an exception will close.
                  ExUnoLogger.warn("Encountered 5 exceptions while attempting call to <" + uri + ">.");
                  closeResponseAndClient = true;
                  throw e;
                } else {
                  // The loop condition sends control back to another request on the same client.
                  response = null;
                }
              } else {
                // Any other exception goes to the outer handlers without retrying on this
                // controller.
                ExUnoLogger.debug("Encountered an exception with message: <" + e.getMessage() + ">");
                throw e;
              }
            }
          }
        } catch (InterruptedException e) {
          // First call on a thread that throws an exception will close.
          closeResponseAndClient = true;
          // These four typed catches rethrow and end call() at once without trying other
          // controllers; the Future then fails with an ExecutionException whose message starts
          // with the cause's class name, which getResultForURI checks for SocketTimeoutException.
          throw e;
        } catch (ExecutionException e) {
          // First call on a thread that throws an exception will close.
          closeResponseAndClient = true;
          throw e;
        } catch (TimeoutException e) {
          // First call on a thread that throws an exception will close.
          closeResponseAndClient = true;
          throw e;
        } catch (SocketTimeoutException e) {
          // First call on a thread that throws an exception will close.
          closeResponseAndClient = true;
          throw e;
        } catch (Exception e) {
          // Any other failure is logged and the state reset, then continue moves on to the next
          // controller after finally closes this attempt's response and client.
          closeResponseAndClient = true;
          ExUnoLogger.error("Encountered an exception of type <" + e.getClass().getSimpleName() + "> when attempting to make a call to <" + uri + "> as <" + username + ">.", e);
          now = XenDesktopConstants.DATE_TIME_MIN;
          response = null;
          start = null;
          uri = null;
          continue;
        } finally {
          // Closing happens only on failure; on success the client must stay open until the body's
          // entities are read.
          if (closeResponseAndClient) {
            try {
              if (closeableHttpResponse != null) {
                closeableHttpResponse.close();
              }
            } catch (Exception e) {
              ExUnoLogger.warn("Encountered an exception when attempting to close an instance of HttpResponse for URI: <" +
                resourceURI + ">.", e);
            }

            try {
              if (closeableHttpClient != null) {
                client.getConfiguration().getHttpClientFactory().close(closeableHttpClient);
              }
            } catch (Exception e) {
              ExUnoLogger.warn("Encountered an exception when attempting to close an instance of CloseableHttpClient for URI: <" +
                resourceURI + ">.", e);
            }
          }
        }

        // Records the answering controller and logs a failover only when a different controller
        // had succeeded before.
        synchronized (synchronizationObject) {
          if (!(lastSuccessfulDeliveryController.equalsIgnoreCase(NOT_YET_SET)) && !(lastSuccessfulDeliveryController.equalsIgnoreCase(deliveryController))) {
            ExUnoLogger.info("Delivery Controller connection has failed over from <" + lastSuccessfulDeliveryController + "> to <" + deliveryController + ">.");
          }
          lastSuccessfulDeliveryController = deliveryController;
        }

        // Once we get a valid response, break out of the loop so we don't go to the next Delivery Controller.
        break;
      }

      // Still null here means every controller failed, or the list was empty; the record is
      // flagged unable with the current value of now, which is DATE_TIME_MIN after the last reset.
      if (response == null) {
        ExUnoLogger.warn("Unable to connect to a known Delivery Controller.");
        lastSuccessfulDeliveryController = "N/A";

        lastCollectionPerformance.put(resourceURI,
          new CollectionPerformance(resourceURI, 0L, now, true));
        return new ArrayList<>();
      }

      synchronized (synchronizationObject) {
        // If we successfully connected to a different Delivery Controller than the first in our
        // list, we will try to move the successful controller to the beginning of the list.
        // This may save us a few seconds next time.
        if (!(deliveryControllers.get(0).equalsIgnoreCase(lastSuccessfulDeliveryController))) {
          // Example: list [a, b, c] with success on c becomes [c, a, b].
          ArrayList<String> reorganizedDeliveryControllers = new ArrayList<>(Collections.singletonList(lastSuccessfulDeliveryController));
          for (String entry : deliveryControllers) {
            if (entry.equalsIgnoreCase(lastSuccessfulDeliveryController)) {
              continue;
            }
            reorganizedDeliveryControllers.add(entry);
          }
          // The reordered list replaces the shared one, so later tasks try the successful
          // controller first.
          deliveryControllers = reorganizedDeliveryControllers;
        }
      }

      long elapsed = System.currentTimeMillis() - start;

      // Marked as retrieved, with the elapsed time and the UTC submission time of the successful
      // attempt.
      lastCollectionPerformance.put(resourceURI,
        new CollectionPerformance(resourceURI, elapsed, now, false));

      // Entities are taken from the body before the HttpClient is closed.
      List<ClientEntity> entities = response.getBody().getEntities();
      client.getConfiguration().getHttpClientFactory().close(closeableHttpClient);
      ExUnoLogger.info("Elapsed time for call to <" + uri + ">: <" + elapsed + "> ms returned <" + entities.size() + "> entities");
      return entities;
    }
  }

  private HttpClientFactory getHttpClientFactory() {
    // A new factory each call with the same credentials and an empty workstation name.
    return new NTLMAuthHttpClientFactory(oDataUsername, oDataPassword, "", oDataDomain);
  }

  private String getServiceRoot(String deliveryController, Integer version) {
    // A plain HTTP root; for version 2 it ends with /OData/v2/, and getData and the tasks append
    // an entity set segment.
    return "http://" + deliveryController + "/Citrix/Monitor/OData/v" + version + "/";
  }

  /**
   * Adds the DNS name of each controller-role machine not already listed, lower-cased, to the
   * failover list; when the first entry is still the user's short name and matches the name's
   * first label, that entry is replaced instead, for example "ctrl" becomes "ctrl.a.b". It is
   * called under synchronizationObject.
   */
  private void updateDeliveryControllerList(Collection<Machine> machines) {
    boolean deliveryControllerListHasChanged = false;
    for (Machine machine : machines) {
      if (XenDesktopConstants.DELIVERY_CONTROLLER_ENUMS.contains(machine.getMachineRoleEnum())) {
        if (machine.getDnsName() != null &&
          !(machine.getDnsName().isEmpty()) &&
          !(deliveryControllers.contains(machine.getDnsName().toLowerCase()))) {
          //This is for the case where the user passes in something like "controller" instead of "controller.domain.com".
          //If we are later able to access controller.domain.com we need to switch to that.
          String dnsName = machine.getDnsName().toLowerCase();
          // Pattern.quote is needed because split takes a regular expression, in which an unquoted
          // dot matches any character.
          String[] dnsSplit = dnsName.split(Pattern.quote("."));
          // After one replacement the first entry no longer equals the user's value, so later
          // matches are appended.
          if(deliveryControllers.size() > 0 && deliveryControllers.get(0).equalsIgnoreCase(userSpecifiedDeliveryController) &&
            dnsSplit[0].equalsIgnoreCase(userSpecifiedDeliveryController))
          {
            ExUnoLogger.info("User passed in non-FQDN, <" + userSpecifiedDeliveryController + ">.  We will attempt to replace it in the delivery controller failover list.");
            ArrayList<String> newDeliveryControllers = new ArrayList<>(Collections.singletonList(dnsName));
            if(deliveryControllers.size() > 1) {
              newDeliveryControllers.addAll(deliveryControllers.subList(1, deliveryControllers.size()));
            }
            deliveryControllers = newDeliveryControllers;
          }
          else
          {
            ExUnoLogger.info("Added delivery controller, <" + dnsName + ">, to the delivery controller failover list.");
            // Copied before adding, so the list object held by running tasks is not changed in
            // place.
            deliveryControllers = new ArrayList<>(deliveryControllers);
            deliveryControllers.add(dnsName);
          }
          deliveryControllerListHasChanged = true;
        }
      }
    }
    if (deliveryControllerListHasChanged) {
      ExUnoLogger.info("START - Delivery Controllers list:");
      for (String deliveryController : deliveryControllers) {
        ExUnoLogger.info("  <" + deliveryController + ">");
      }
      ExUnoLogger.info("END - Delivery Controllers.");
    }
  }

  /**
   * Waits on the URI's Future for up to getTimeout seconds and records one collection in the base
   * URI's statistic, with positional flags for interruption, execution failure, wait timeout,
   * socket timeout and controller failure; it always returns a list, empty on any failure or when
   * nothing was submitted.
   */
  private List<ClientEntity> getResultForURI(String uri) {
    String baseUri = getBaseURI(uri);

    Long timeout = getTimeout(baseUri);
    TimeUnit timeUnit = TimeUnit.SECONDS;
    try {
      List<ClientEntity> output;
      // A missing key means submitWork skipped the URI during back-off; the statistic is still
      // incremented with every error flag false.
      if (oDataResourceURIToResult.containsKey(uri)) {
        output = oDataResourceURIToResult.get(uri).get(timeout, timeUnit);
      } else {
        // If we never executed a submit work for this URI, then we return an empty list.
        output = new ArrayList<>();
      }

      // Both values come from the task's performance entry; without one they default to false and
      // DATE_TIME_MIN.
      Boolean unableToRetrieveDataFromDeliveryController = lastCollectionPerformance.containsKey(uri) &&
        lastCollectionPerformance.get(uri).unableToRetrieveData();

      DateTime collectionTime = lastCollectionPerformance.containsKey(uri) ?
        lastCollectionPerformance.get(uri).getSubmissionTime() : XenDesktopConstants.DATE_TIME_MIN;


      // The statistic exists because submitWork creates it before any back-off check.
      collectionStatistics.get(baseUri).incrementCollection(
        false,
        false,
        false,
        false,
        unableToRetrieveDataFromDeliveryController,
        collectionTime);
      return output;
    } catch (InterruptedException ie) {
      ExUnoLogger.error(ie.toString(), ie);
      Boolean unableToRetrieveDataFromDeliveryController = lastCollectionPerformance.containsKey(uri) &&
        lastCollectionPerformance.get(uri).unableToRetrieveData();

      DateTime collectionTime = lastCollectionPerformance.containsKey(uri) ?
        lastCollectionPerformance.get(uri).getSubmissionTime() : XenDesktopConstants.DATE_TIME_MIN;


      collectionStatistics.get(baseUri).incrementCollection(
        true,
        false,
        false,
        false,
        unableToRetrieveDataFromDeliveryController,
        collectionTime);
      return new ArrayList<>();
    } catch (ExecutionException ee) {
      Boolean executionException;
      Boolean socketTimeoutException;

      // A socket timeout inside the task is recognised by the wrapped cause's class name in the
      // message and also adds a warning event dated at the collection start.
      if (ee.getMessage().contains("java.net.SocketTimeoutException")) {
        String message = "The call to URI '" + uri + "' failed to return in the time allowed, '" + timeout + "' " + timeUnit + ".";
        ExUnoLogger.warn(message);

        try {
          IResourceEvent resourceEvent = new ResourceEvent("odata_api_request_timeout",
            "OData API Request Timeout",
            "OData API Request Timeout",
            message,
            IResourceEvent.WARNING,
            new Date(lastCollectionTime.toDateTime(DateTimeZone.UTC).getMillis()));

          externalEventsForAdapterInstance.add(resourceEvent);
        } catch (Exception e) {
          ExUnoLogger.error("Encountered an exception when attempting to add an event!", e);
        }

        executionException = false;
        socketTimeoutException = true;
      } else {
        executionException = true;
        socketTimeoutException = false;
      }

      ExUnoLogger.error(ee.toString(), ee);

      Boolean unableToRetrieveDataFromDeliveryController = lastCollectionPerformance.containsKey(uri) &&
        lastCollectionPerformance.get(uri).unableToRetrieveData();

      DateTime collectionTime = lastCollectionPerformance.containsKey(uri) ?
        lastCollectionPerformance.get(uri).getSubmissionTime() : XenDesktopConstants.DATE_TIME_MIN;


      collectionStatistics.get(baseUri).incrementCollection(
        false,
        executionException,
        false,
        socketTimeoutException,
        unableToRetrieveDataFromDeliveryController,
        collectionTime);
      return new ArrayList<>();
    } catch (TimeoutException te) {
      // The wait expired while the task may still be running; the Future is not cancelled.
      String message = "The call to URI '" + uri + "' failed to return in the time allowed, '" + timeout + "' " + timeUnit + ".";
      ExUnoLogger.warn(message);

      try {
        IResourceEvent resourceEvent = new ResourceEvent("odata_api_request_timeout",
          "OData API Request Timeout",
          "OData API Request Timeout",
          message,
          IResourceEvent.WARNING,
          new Date(lastCollectionTime.toDateTime(DateTimeZone.UTC).getMillis()));

        externalEventsForAdapterInstance.add(resourceEvent);
      } catch (Exception e) {
        ExUnoLogger.error("Encountered an exception when attempting to add an event!", e);
      }

      Boolean unableToRetrieveDataFromDeliveryController = lastCollectionPerformance.containsKey(uri) &&
        lastCollectionPerformance.get(uri).unableToRetrieveData();

      DateTime collectionTime = lastCollectionPerformance.containsKey(uri) ?
        lastCollectionPerformance.get(uri).getSubmissionTime() : XenDesktopConstants.DATE_TIME_MIN;


      collectionStatistics.get(baseUri).incrementCollection(
        false,
        false,
        true,
        false,
        unableToRetrieveDataFromDeliveryController,
        collectionTime);
      return new ArrayList<>();
    }
  }
  /**
   * Maps a base URI to its timeout key, each clamped to at least 1 second; a missing, empty or
   * unparsable key and any unknown base such as "Data/" fall back to defaultODataTimeout, for
   * example 300 s for a 5-minute interval.
   */
  private long getTimeout(String baseUri) {
    Long timeout;

    if (baseUri.equals("Data/Applications")) {
      timeout = getLong("timeout_for_applications_in_seconds",
        defaultODataTimeout,
        1L,
        Long.MAX_VALUE,
        connectionInfo);
    } else if (baseUri.equals("Data/ApplicationInstances")) {
      timeout = getLong("timeout_for_application_instances_in_seconds",
        defaultODataTimeout,
        1L,
        Long.MAX_VALUE,
        connectionInfo);
    } else if (baseUri.equals("Data/Catalogs")) {
      timeout = getLong("timeout_for_catalogs_in_seconds",
        defaultODataTimeout,
        1L,
        Long.MAX_VALUE,
        connectionInfo);
    } else if (baseUri.equals("Data/Connections")) {
      timeout = getLong("timeout_for_connections_in_seconds",
        defaultODataTimeout,
        1L,
        Long.MAX_VALUE,
        connectionInfo);
    } else if (baseUri.equals("Data/ConnectionFailureLogs")) {
      timeout = getLong("timeout_for_connection_failure_logs_in_seconds",
        defaultODataTimeout,
        1L,
        Long.MAX_VALUE,
        connectionInfo);
    } else if (baseUri.equals("Data/DesktopGroups")) {
      timeout = getLong("timeout_for_desktop_groups_in_seconds",
        defaultODataTimeout,
        1L,
        Long.MAX_VALUE,
        connectionInfo);
    } else if (baseUri.equals("Data/Hypervisors")) {
      timeout = getLong("timeout_for_hypervisors_in_seconds",
        defaultODataTimeout,
        1L,
        Long.MAX_VALUE,
        connectionInfo);
    } else if (baseUri.equals("Data/LoadIndexes")) {
      timeout = getLong("timeout_for_load_indexes_in_seconds",
        defaultODataTimeout,
        1L,
        Long.MAX_VALUE,
        connectionInfo);
    } else if (baseUri.equals("Data/MachineFailureLogs")) {
      timeout = getLong("timeout_for_machine_failure_logs_in_seconds",
        defaultODataTimeout,
        1L,
        Long.MAX_VALUE,
        connectionInfo);
    } else if (baseUri.equals("Data/Machines")) {
      timeout = getLong("timeout_for_machines_in_seconds",
        defaultODataTimeout,
        1L,
        Long.MAX_VALUE,
        connectionInfo);
    } else if (baseUri.equals("Data/Sessions")) {
      timeout = getLong("timeout_for_sessions_in_seconds",
        defaultODataTimeout,
        1L,
        Long.MAX_VALUE,
        connectionInfo);
    } else if (baseUri.equals("Data/Users")) {
      timeout = getLong("timeout_for_users_in_seconds",
        defaultODataTimeout,
        1L,
        Long.MAX_VALUE,
        connectionInfo);
    } else {
      timeout = defaultODataTimeout;
    }
    ExUnoLogger.debug("User specified timeout for call to <" + baseUri + "> is: <" + timeout + "> seconds.");
    return timeout;
  }

  /**
   * Creates the statistic on first sight, skips resources in back-off, and otherwise submits a
   * task whose Future replaces any earlier one stored under the same URI.
   */
  private void submitWork(ExecutorService executorService, String uri) {
    String baseUri = getBaseURI(uri);

    if (!(collectionStatistics.containsKey(baseUri))) {
      collectionStatistics.put(baseUri, new CollectionStatistic(baseUri));
    }
    // Back-off example: counts 0 to 10 always run, 11 to 19 are skipped, 20 runs, 21 to 29 are
    // skipped, 30 runs.
    long collectionsSinceLastSuccess = collectionStatistics.get(baseUri).getCollectionsSinceLastSuccess();
    // After ten failures in a row, only retry every tenth collection.
    if(collectionsSinceLastSuccess > 10L &&
      collectionsSinceLastSuccess % 10L != 0L) {
      ExUnoLogger.error("Call to <" + baseUri + "> has failed <" + collectionsSinceLastSuccess + "> times.  We will attempt " +
        "another call every ten collections until it succeeds.");
      return;
    }

    // The current oDataVersion is captured in the task here, at submission.
    Future<List<ClientEntity>> future = executorService.submit(new RetrieveEntitiesInParallel(uri, oDataUsername, oDataVersion));
    oDataResourceURIToResult.put(uri, future);
  }

  private String getBaseURI(String uri) {
    // Quoted because '?' is a regular expression metacharacter; "Data/Sessions?$filter=x" gives
    // "Data/Sessions", and a URI without '?' is returned whole.
    return uri.split(Pattern.quote("?"))[0];
  }

  /**
   * Parses and clamps a long setting; with minimum 1, "-5" gives 1, while "abc" or an empty or
   * missing value gives the default.
   */
  private Long getLong(String key,
                       Long defaultValue,
                       Long minimumValue,
                       Long maximumValue,
                       ConnectionInfo connectionInfo){
    if(connectionInfo.has(key) && !(connectionInfo.get(key).isEmpty())){
      try {
        Long value = Long.parseLong(connectionInfo.get(key));
        if (value < minimumValue) {
          return minimumValue;
        } else if (value <= maximumValue) {
          return value;
        } else {
          return maximumValue;
        }
      } catch (Exception e) {
        return defaultValue;
      }
    } else {
      return defaultValue;
    }
  }

  /**
   * Same clamping as getLong for ints; with range 1..100, "0" gives 1 and "150" gives 100.
   */
  private Integer getInteger(String key,
                             int defaultValue,
                             int minimumValue,
                             int maximumValue,
                             ConnectionInfo connectionInfo) {
    if (connectionInfo.has(key) && !(connectionInfo.get(key).isEmpty())) {
      try {
        Integer value = Integer.parseInt(connectionInfo.get(key));
        if (value < minimumValue) {
          return minimumValue;
        } else if (value <= maximumValue) {
          return value;
        } else {
          return maximumValue;
        }
      } catch (Exception e) {
        return defaultValue;
      }
    } else {
      return defaultValue;
    }
  }

  private boolean getBoolean(String key,
                             boolean defaultValue,
                             ConnectionInfo connectionInfo){
    // parseBoolean is true only for "true" in any case, so "yes" gives false; only an empty or
    // missing value uses the default.
    if(connectionInfo.has(key) && !(connectionInfo.get(key).isEmpty())){
      return Boolean.parseBoolean(connectionInfo.get(key));
    }
    else return defaultValue;
  }

  /**
   * Returns at once when a version is known; otherwise it tries 2 and then 1, setting the field
   * before calling getData because getData and getCloseableHttpClient read it, and resets it to
   * null when both fail.
   */
  private boolean oDataVersionDetected() {
    if (oDataVersion != null) {
      ExUnoLogger.debug("Previous OData API version detected: <" + oDataVersion + ">.");
      return true;
    }
    ArrayList<Integer> knownODataAPIVersions = new ArrayList<>(Arrays.asList(2, 1));
    for(Integer knownODataAPIVersion : knownODataAPIVersions) {
      try {
        oDataVersion = knownODataAPIVersion;
        getData();
        ExUnoLogger.info("Data was successfully retrieved from the v" + knownODataAPIVersion + " endpoint of the OData API.");
        return true;
      } catch (Throwable t) {
        ExUnoLogger.warn("An exception was encountered when attempting to connect to the base Data endpoint of the " +
          "OData v" + knownODataAPIVersion + " API.");
        ExUnoLogger.warn("Stack trace: " + ExceptionUtils.getStackTrace(t));
      }
    }
    oDataVersion = null;
    ExUnoLogger.error("Unable to successfully retrieve data from a known version, " + knownODataAPIVersions.toString() +
      ", of the OData API.  Data will NOT be collected.");
    return false;
  }
}
