/*
 * Runs requests through the core that ApplicationContext.build assembles around a proxy
 * IClientInterface, and checks the answers the core sends back through that proxy. Each test seeds
 * LocalCache with Packets or registers task handlers, sends Requests through
 * IRequestManager.process with the injector's run state, and then takes the recorded answers from
 * a blocking queue. nextAnswers waits up to 10 seconds for each answer, so answers sent after
 * process returns still count. Tests that send several requests sort the answers, because only the
 * set of answers is asserted, not their order.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.common.collect.ImmutableList;
import com.google.inject.Injector;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Packet;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.local_cache.LocalCache;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.CpciException;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.Request;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Requests handled through the ITM core as ApplicationContext wires it, ITM's answers recorded from the client interface. */
public class RequestHandlingTest {

	/**
	 * Filled by the proxy, one string per client call, such as "sendData 1", and drained in order
	 * by nextAnswers.
	 */
	private final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
	private Injector injector;
	private IAttributeGroup group;

	@Before
	public void wire() {
		// Each call is recorded as its method name, its first argument, and then any second
		// argument. A String[] argument is shown as a list, so setAttributeValues(new String[]
		// {"a"}, "1") becomes "setAttributeValues [a] 1".
		IClientInterface clientInterface = (IClientInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IClientInterface.class }, (proxy, method, args) -> {
					answers.add(method.getName() + " " + (args[0] instanceof String[] ? Arrays.asList((String[]) args[0]) : args[0])
							+ (args.length > 1 ? " " + args[1] : ""));
					return null;
				});
		injector = new ApplicationContext().build(clientInterface);
		// Used as the handle of every data request, so its name "Group" is what matches the group
		// of the seeded packets; its gatherData is never relied on.
		group = new IDataGatherer() {
			public String getName() {
				return "Group";
			}

			public IAttributeGroupData gatherData(String subnode, IDataGatheringRunState runState) {
				return null;
			}
		};
		// With a limit of 1, only the first record of a packet is sent: the cached data("a", "b")
		// is answered as "setAttributeValues [a] 3".
		injector.getInstance(IApplicationConfiguration.class).setVariable("RECORD_LIMIT", "1");
	}

	@Test
	public void dispatchesDataAndTaskRequestsAndRefusesOtherTypes() throws Exception {
		// dataRequest("1") defaults its subnode to "Site", so it is served from this packet.
		injector.getInstance(LocalCache.class).addEntry(new Packet(Packet.GATHER_SUCCESS, "Group", "Site", data("a")));
		process(dataRequest("1"));
		process(taskRequest("2", "Restart"));
		// Three answers are expected: two for the data request and one for the task. "Restart" has
		// no registered handler and is answered with return code 2 for request 2.
		List<String> dispatched = nextAnswers(3);
		// Passing null sorts by natural String order.
		dispatched.sort(null);
		assertEquals(ImmutableList.of("sendData 1", "sendTaskRC 2 2", "setAttributeValues [a] 1"), dispatched);
		Request started = new Request();
		// REQUESTSTARTED is neither a data request nor a task request; the core refuses it with an
		// ApplicationException that names its type, 3.
		started.request = Request.REQUESTSTARTED;
		try {
			process(started);
			fail();
		} catch (ApplicationException e) {
			assertEquals("Received unknown request type [3].", e.getMessage());
		}
	}

	@Test
	public void answersEachCacheStateWithItsCode() throws Exception {
		LocalCache cache = injector.getInstance(LocalCache.class);
		Packet expired = new Packet(Packet.GATHER_SUCCESS, "Group", "Old", data("a"));
		// Expires one minute ago, so this packet counts as expired when request 1 asks for "Old".
		expired.expirationTime = Calendar.getInstance();
		expired.expirationTime.add(Calendar.MINUTE, -1);
		cache.addEntry(expired);
		cache.addEntry(new Packet(Packet.GATHER_FAILURE, "Group", "Failed", "gathering failed"));
		cache.addEntry(new Packet(Packet.GATHER_SUCCESS, "Group", "Site", data("a", "b")));
		process(dataRequest("1", "Old"));
		process(dataRequest("2", "Failed"));
		process(dataRequest("3", "Site"));
		// Each error is preceded by a setAttributeValues with a single "0". An expired entry is
		// answered with 1011, a failed gathering with 1012, and a fresh entry with its data.
		assertEquals(ImmutableList.of("setAttributeValues [0] 1", "sendError 1011 1", "setAttributeValues [0] 2", "sendError 1012 2",
				"setAttributeValues [a] 3", "sendData 3"), nextAnswers(6));

		// once the data provider stops, a request with nothing gathered is not ready
		injector.getInstance(IDataGatheringRunState.class).setRunning(false);
		// "Nowhere" has no cache entry; with gathering stopped it is answered with 1010.
		process(dataRequest("4", "Nowhere"));
		assertEquals(ImmutableList.of("setAttributeValues [0] 4", "sendError 1010 4"), nextAnswers(2));
	}

	@Test
	public void aFailingRequestIsAnsweredAndMakesTheNextOneFatal() throws Exception {
		// With RECORD_LIMIT at -1, the data request fails. It is still answered, with error code
		// 1, and the failure is kept, so the next IFatalErrorChecker.check throws with a message
		// that names request 1.
		injector.getInstance(IApplicationConfiguration.class).setVariable("RECORD_LIMIT", "-1");
		injector.getInstance(LocalCache.class).addEntry(new Packet(Packet.GATHER_SUCCESS, "Group", "Site", data("a")));
		process(dataRequest("1", "Site"));
		assertEquals(ImmutableList.of("setAttributeValues [0] 1", "sendError 1 1"), nextAnswers(2));
		try {
			injector.getInstance(IFatalErrorChecker.class).check();
			fail();
		} catch (ApplicationException e) {
			assertTrue(e.getMessage().contains("(request: 1)"));
		}
	}

	@Test
	public void dataThatCannotBeSentIsAnsweredWithAnError() throws Exception {
		// Builds a separate injector whose proxy throws on sendData. This proxy records all
		// arguments with Arrays.deepToString, so a call is recorded as, for example, "sendData
		// [1]".
		injector = new ApplicationContext().build((IClientInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IClientInterface.class }, (proxy, method, args) -> {
					answers.add(method.getName() + " " + Arrays.deepToString(args));
					if (method.getName().equals("sendData")) throw new CpciException("Error writing to socket.");
					return null;
				}));
		// The new injector has its own configuration, so the limit set in wire does not apply and
		// is set again here.
		injector.getInstance(IApplicationConfiguration.class).setVariable("RECORD_LIMIT", "1");
		injector.getInstance(LocalCache.class).addEntry(new Packet(Packet.GATHER_SUCCESS, "Group", "Site", data("a")));
		process(dataRequest("1"));
		// The data is sent first; when sendData throws, the request is answered again with the
		// empty record and error 1.
		assertEquals(ImmutableList.of("setAttributeValues [[a], 1]", "sendData [1]", "setAttributeValues [[0], 1]", "sendError [1, 1]"),
				nextAnswers(4));
	}

	@Test
	public void answersTasksWithTheHandlersReturnCode() throws Exception {
		// Echo succeeds, Refuse throws a TaskHandlerException carrying code 7, and Crash throws an
		// unchecked exception.
		injector.getInstance(ITaskHandlerHolder.class).set(ImmutableList.of(
				task("Echo", null), task("Refuse", new TaskHandlerException("refused", () -> 7)), task("Crash", new IllegalStateException())));
		// The words after the command reach the handler as its arguments, here [hello, world].
		process(taskRequest("1", "Echo hello world"));
		process(taskRequest("2", "Refuse"));
		process(taskRequest("3", "Crash"));
		process(taskRequest("4", ""));
		List<String> rcs = nextAnswers(4);
		rcs.sort(null);
		// After sorting, the pairs are: Echo returns 0, the empty command returns 1, the unchecked
		// exception returns 3, and the handler's own code 7 is passed through.
		assertEquals(ImmutableList.of("sendTaskRC 0 1", "sendTaskRC 1 4", "sendTaskRC 3 3", "sendTaskRC 7 2"), rcs);
		assertEquals("[hello, world]", echoed);
	}

	/**
	 * Set only by a handler that has no failure, and read after all the answers have arrived.
	 */
	private String echoed;

	/**
	 * A null failure records the arguments. Any other failure is thrown: a TaskHandlerException as
	 * it is, and anything else cast to RuntimeException.
	 */
	private ITaskHandler task(String command, Exception failure) {
		return new ITaskHandler() {
			public String getCommand() {
				return command;
			}

			public void execute(List<String> arguments, String subnode, IDataGatheringRunState runState) throws TaskHandlerException {
				if (failure == null) echoed = arguments.toString();
				if (failure instanceof TaskHandlerException) throw (TaskHandlerException) failure;
				if (failure != null) throw (RuntimeException) failure;
			}
		};
	}

	private void process(Request request) throws ApplicationException {
		injector.getInstance(IRequestManager.class).process(request, injector.getInstance(IDataGatheringRunState.class));
	}

	/**
	 * The subnode is optional and defaults to "Site", the subnode of the packets most tests seed.
	 */
	private Request dataRequest(String id, String... subnode) {
		Request request = new Request();
		request.request = Request.COLLECTDATA;
		request.id = id;
		request.handle = group;
		request.subnode = subnode.length > 0 ? subnode[0] : "Site";
		return request;
	}

	/**
	 * Sets no handle or subnode; action holds the whole command line, including the command and
	 * its arguments.
	 */
	private Request taskRequest(String id, String command) {
		Request request = new Request();
		request.request = Request.TASKREQUEST;
		request.id = id;
		request.action = command;
		return request;
	}

	/**
	 * Builds one record per given value, each record holding only that value as its first field.
	 */
	private static IAttributeGroupData data(String... firstFields) {
		IAttributeGroupData data = new AttributeGroupData();
		for (String field : firstFields) {
			IAttributeGroupRecord record = new AttributeGroupRecord();
			record.add(field);
			data.add(record);
		}
		return data;
	}

	/**
	 * Removes what it returns from the queue, so the next call sees only later answers. If the
	 * queue stays empty for 10 seconds, the test fails with "no answer i of n".
	 */
	private List<String> nextAnswers(int count) throws InterruptedException {
		List<String> next = new java.util.ArrayList<String>();
		for (int i = 0; i < count; i++) {
			String answer = answers.poll(10, TimeUnit.SECONDS);
			assertTrue("no answer " + (i + 1) + " of " + count, answer != null);
			next.add(answer);
		}
		return next;
	}
}
