/*
 * Runs the traffic plug-in the way a model would, inside a seeded Simulation, with three
 * intersections a (0,0), b (100,0) and c (100,100). Each test builds roads with road, turns them
 * into a directed graph with graph, and adds vehicles with vehicle. It then reads and writes
 * variables with sim.get and sim.set, or runs actions with sim.execute, and asserts on the
 * results. JUnit makes a new instance for each test, so sim and nodes start empty each time, and
 * start refills nodes before every test.
 */
package gama.extension.traffic.driving;

import static org.junit.Assert.*;

import gama.api.kernel.agent.IAgent;
import gama.api.runtime.Simulation;
import gama.api.types.graph.IGraph;
import gama.api.types.graph.IPath;
import gaml.additions.traffic.GamlAdditions;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.locationtech.jts.geom.Coordinate;

/** The plug-in as a model uses it: loaded by the host, with nodes a (0,0), b (100,0), c (100,100). */
public class TrafficTest {
	/**
	 * Seed 1 makes random choices repeat on each run, and a step of 1.0 s lets the distances below
	 * be reckoned as speed times steps.
	 */
	Simulation sim = new Simulation(1, 1.0);
	List<IAgent> nodes = new ArrayList<>();
	IAgent a, b, c;

	@Before
	public void start() throws Exception {
		// Must come before any create: create looks skill names up in the registry that initialize
		// fills, so a skill not yet registered makes create fail.
		new GamlAdditions().initialize();
		a = node(0, 0);
		b = node(100, 0);
		c = node(100, 100);
	}

	IAgent node(double x, double y) {
		// The name uses the list size before the add, so a, b and c become node0, node1 and node2.
		nodes.add(sim.create("node" + nodes.size(), List.of(new Coordinate(x, y)), "intersection_skill"));
		return nodes.get(nodes.size() - 1);
	}

	/**
	 * Takes the lane count, then flat x,y pairs: road(1, 0, 0, 40, 0, 99, 1) is the polyline
	 * (0,0)-(40,0)-(99,1). An odd number of values throws ArrayIndexOutOfBoundsException.
	 */
	IAgent road(int lanes, double... xy) {
		List<Coordinate> points = new ArrayList<>();
		for (int i = 0; i < xy.length; i += 2)
			points.add(new Coordinate(xy[i], xy[i + 1]));
		IAgent road = sim.create("road", points, "road_skill");
		sim.set(road, "num_lanes", lanes);
		return road;
	}

	IGraph graph(IAgent... roads) {
		// Passes every node created so far, so each node a road needs must exist before this call.
		return (IGraph) sim.operator("as_driving_graph", List.of(roads), nodes);
	}

	IAgent vehicle() {
		// Every vehicle starts at (0,0), where node a stands.
		return sim.create("car", List.of(new Coordinate(0, 0)), "driving");
	}

	@Test
	public void startRegistersVariablesWithTheirFirstValues() {
		IAgent car = vehicle();
		assertEquals(50.0, sim.get(car, "max_speed"));
		assertEquals(1.0, sim.get(car, "safety_distance_coeff"));
		assertEquals(4.0, sim.get(car, "lane_change_cooldown"));
		assertEquals(-1, sim.get(car, "linked_lane_limit"));
		// 13.89 within 0.01 equals 50 km/h in metres per second: 50 * 1000 / 3600 = 13.888...
		assertEquals(13.89, (Double) sim.get(road(1, 0, 0, 1, 0), "maxspeed"), 0.01);
	}

	@Test
	public void asDrivingGraphLinksRoadsAndNodes() {
		// ab has three points, so it has two segments of 40 m and hypot(59, 1) ≈ 59.01 m. Its last
		// point (99,1) is not exactly on b, yet b is asserted as its target node.
		IAgent ab = road(1, 0, 0, 40, 0, 99, 1), bc = road(1, 100, 0, 100, 100);
		IGraph graph = graph(ab, bc);
		assertEquals(2, graph.edgeSet().size());
		assertSame(a, graph.getEdgeSource(ab));
		assertSame(b, sim.get(ab, "target_node"));
		assertEquals(2, sim.get(ab, "num_segments"));
		assertEquals(List.of(40.0, Math.hypot(59, 1)), sim.get(ab, "segment_lengths"));
		// bc runs straight from (100,0) to (100,100), so its weight is its length, 100.
		assertEquals(100.0, graph.getEdgeWeight(bc), 1e-9);
		assertEquals(List.of(ab), sim.get(a, "roads_out"));
		assertEquals(List.of(ab), sim.get(b, "roads_in"));
	}

	@Test
	public void registerPutsTheVehicleAtTheEntryAndUnregisterTakesItOff() {
		IAgent ab = road(2, 0, 0, 100, 0), car = vehicle();
		graph(ab);
		// With 2 lanes only indices 0 and 1 exist, so lane 2 is refused and the car stays off the
		// road.
		assertEquals(false, sim.execute(ab, "register", "agent", car, "lane", 2));
		assertNull(sim.get(car, "current_road"));
		assertEquals(true, sim.execute(ab, "register", "agent", car, "lane", 1));
		assertEquals(new Coordinate(0, 0), car.getLocation());
		assertEquals(100.0, sim.get(car, "distance_to_current_target"));
		assertSame(b, sim.get(car, "current_target"));
		// vehicle_ordering holds one list per lane, so a car on lane 1 shows up in the second
		// list.
		assertEquals(List.of(List.of(), List.of(car)), sim.get(ab, "vehicle_ordering"));
		assertEquals(true, sim.execute(car, "unregister"));
		assertEquals(List.of(), sim.get(ab, "all_agents"));
		// The car is already off the road, so a second unregister returns false.
		assertEquals(false, sim.execute(car, "unregister"));
	}

	@Test
	public void computePathFindsTheRoadsOrNone() {
		IAgent ab = road(1, 0, 0, 100, 0), bc = road(1, 100, 0, 100, 100), car = vehicle();
		IGraph graph = graph(ab, bc);
		IPath path = (IPath) sim.execute(car, "compute_path", "graph", graph, "target", c);
		assertEquals(List.of(ab, bc), path.getEdgeList());
		assertSame(ab, sim.get(car, "next_road"));
		// The roads only run a→b→c, so there is no path from c to a. The result is null and the
		// earlier current_path is kept.
		assertNull(sim.execute(car, "compute_path", "graph", graph, "target", a, "source", c));
		assertSame(path, sim.get(car, "current_path"));
		// Ignoring one-way lets the path run c→b→a over the same roads in reverse.
		sim.set(car, "ignore_oneway", true);
		assertEquals(List.of(bc, ab), ((IPath) sim.execute(car, "compute_path", "graph", graph, "target", a, "source", c)).getEdgeList());
	}

	@Test
	public void twoVehiclesDriveAPathKeepingTheirDistanceAndArrive() {
		IGraph graph = graph(road(1, 0, 0, 100, 0), road(1, 100, 0, 100, 100));
		List<IAgent> cars = List.of(vehicle(), vehicle());
		for (IAgent car : cars) {
			sim.set(car, "vehicle_length", 4.0);
			sim.execute(car, "compute_path", "graph", graph, "target", c);
		}
		// Loops until car 1 arrives or 60 steps pass. The || keeps arrived[i] true and skips drive
		// for a car that has already arrived.
		boolean[] arrived = new boolean[2];
		for (int step = 0; step < 60 && !arrived[1]; step++)
			for (int i = 0; i < 2; i++) {
				arrived[i] = arrived[i] || (Boolean) sim.execute(cars.get(i), "drive");
				// Only checked while car 0 is car 1's leader: the gap between them must never fall
				// below 0.5.
				if (sim.get(cars.get(1), "leading_vehicle") == cars.get(0))
					assertTrue((Double) sim.get(cars.get(1), "leading_distance") >= 0.5);
			}
		assertTrue(arrived[0] && arrived[1]);
		// Index 1 is the second road, bc.
		assertEquals(1, sim.get(cars.get(1), "current_index"));
		assertNull(sim.get(cars.get(1), "current_path"));
		assertEquals(c.getLocation(), cars.get(1).getLocation());
	}

	@Test
	public void forceMoveReturnsTheTimeLeftAtTheRoadsEnd() {
		// Two 50 m segments. At 10 m/s with no acceleration, 3 s covers 30 m. This stays in
		// segment 0 with 20 m left, and uses the whole time, so 0 s remain.
		IAgent ab = road(2, 0, 0, 50, 0, 100, 0), car = vehicle();
		graph(ab);
		sim.execute(ab, "register", "agent", car, "lane", 0);
		sim.set(car, "speed", 10.0);
		assertEquals(0.0, sim.execute(car, "force_move", "lane", 1, "acceleration", 0.0, "time", 3.0));
		assertEquals(30, car.getLocation().x, 1e-9);
		assertEquals(20, (Double) sim.get(car, "distance_to_goal"), 1e-9);
		assertEquals(1, sim.get(car, "lowest_lane"));
		// From x=30, 70 m are left to the road's end. That takes 7 of the 10 s, so 3 s are
		// returned and the car ends in segment 1.
		assertEquals(3, (Double) sim.execute(car, "force_move", "lane", 1, "acceleration", 0.0, "time", 10.0), 1e-9);
		assertEquals(1, sim.get(car, "segment_index_on_road"));
	}

	@Test
	public void gotoDriveHeadsForTheNodeNearestTheTarget() {
		IAgent ab = road(1, 0, 0, 100, 0), bc = road(1, 100, 0, 100, 100), car = vehicle();
		IGraph graph = graph(ab, bc);
		// (90,95) lies about 11.2 m from c and about 95.5 m from b, so the path leads to c over ab
		// and bc.
		IPath path = (IPath) sim.execute(car, "goto_drive", "target", new Coordinate(90, 95), "on", graph, "speed", 5.0, "return_path", true);
		assertEquals(List.of(ab, bc), path.getEdgeList());
		// 200 m at no more than 5 m/s needs at least 40 steps, so 60 steps are enough to arrive.
		for (int step = 0; step < 60; step++)
			sim.execute(car, "goto_drive", "target", c, "on", graph);
		assertEquals(5.0, sim.get(car, "max_speed"));
		assertEquals(c.getLocation(), car.getLocation());
	}

	@Test
	public void driveRandomTakesOnlyRoadsOutOfTheNodeReached() {
		IAgent ab = road(1, 0, 0, 100, 0), bc = road(1, 100, 0, 100, 100), ba = road(1, 100, 0, 0, 0), car = vehicle();
		sim.set(ab, "linked_road", ba);
		IGraph graph = graph(ab, bc, ba);
		Set<Object> roads = new HashSet<>();
		// Loops until drive_random returns false, with at most 60 steps. c has no road out, so the
		// run ends there.
		for (int step = 0; (Boolean) sim.execute(car, "drive_random", "graph", graph); step++) {
			roads.add(sim.get(car, "current_road"));
			assertTrue(step < 60);
		}
		assertEquals(Set.of(ab, bc), roads);
		assertEquals(c.getLocation(), car.getLocation());
	}

	@Test
	public void readyToCrossRespectsStopsBlocksAndPriorities() {
		IAgent ab = road(1, 0, 0, 100, 0), cb = road(1, 100, 100, 100, 0), car = vehicle(), other = vehicle();
		graph(ab, cb);
		sim.execute(ab, "register", "agent", car, "lane", 0);
		Object[] cross = { "node", b, "new_road", cb };
		List<List<IAgent>> stop = (List<List<IAgent>>) sim.get(b, "stop");
		// Makes b stop traffic coming from ab.
		stop.add(List.of(ab));
		assertEquals(false, sim.execute(car, "ready_to_cross", cross));
		stop.clear();
		((Map<IAgent, List<IAgent>>) sim.get(b, "block")).put(other, List.of(ab));
		assertEquals(false, sim.execute(car, "ready_to_cross", cross));
		((Map<?, ?>) sim.get(b, "block")).clear();
		((List<IAgent>) sim.get(b, "priority_roads")).add(cb);
		// other sits at the start of cb, 100 m from b, with speed 0, so it does not stop the car.
		sim.execute(cb, "register", "agent", other, "lane", 0);
		assertEquals(true, sim.execute(car, "ready_to_cross", cross));
		sim.set(other, "speed", 10.0);
		// 9 s at 10 m/s covers 90 m, which leaves other 10 m from b on the priority road. Now the
		// car must wait.
		sim.execute(other, "force_move", "lane", 0, "acceleration", 0.0, "time", 9.0);
		assertEquals(false, sim.execute(car, "ready_to_cross", cross));
	}

	@Test
	public void chooseLaneTakesAFreeLaneAndTestNextRoadTheRoadsWidth() {
		IAgent bc = road(2, 100, 0, 100, 100), car = vehicle();
		graph(bc);
		sim.execute(bc, "register", "agent", vehicle(), "lane", 0);
		// Lane 0 is taken, so the free lane 1 is chosen. Once lane 1 is also taken, the result is
		// -1.
		assertEquals(1, sim.execute(car, "choose_lane", "new_road", bc));
		sim.execute(bc, "register", "agent", vehicle(), "lane", 1);
		assertEquals(-1, sim.execute(car, "choose_lane", "new_road", bc));
		// Needing 3 lanes on a 2-lane road fails.
		sim.set(car, "num_lanes_occupied", 3);
		assertEquals(false, sim.execute(car, "test_next_road", "new_road", bc));
	}

	/**
	 * Never reset, so once a call to passes sets it true it stays true for the rest of that test.
	 */
	boolean usedLinkedRoad;

	/** Whether a fast vehicle, with these variables, passes a slow one 20 m ahead of it in lane 0 of road. */
	boolean passes(IAgent road, Object... vars) {
		// Builds a graph holding only this road. The nodes list still passes every node.
		graph(road);
		IAgent slow = vehicle(), fast = vehicle();
		sim.set(slow, "max_speed", 2.0);
		sim.set(slow, "speed", 2.0);
		sim.execute(road, "register", "agent", slow, "lane", 0);
		// 10 s at 2 m/s puts slow 20 m down lane 0 before fast enters at the road's start.
		sim.execute(slow, "force_move", "lane", 0, "acceleration", 0.0, "time", 10.0);
		sim.set(fast, "max_acceleration", 2.0);
		// vars are given as name/value pairs.
		for (int i = 0; i < vars.length; i += 2)
			sim.set(fast, (String) vars[i], vars[i + 1]);
		sim.execute(road, "register", "agent", fast, "lane", 0);
		for (int step = 0; step < 40; step++) {
			sim.execute(slow, "drive");
			sim.execute(fast, "drive");
			usedLinkedRoad |= (Boolean) sim.get(fast, "using_linked_road");
		}
		// Passing is judged by which vehicle is closer to the road's end after 40 steps.
		return (Double) sim.get(fast, "distance_to_current_target") < (Double) sim.get(slow, "distance_to_current_target");
	}

	@Test
	public void fastVehicleChangesLaneToPassASlowOne() {
		assertTrue(passes(road(2, 0, 0, 300, 0)));
		assertFalse(usedLinkedRoad);
		// allowed_lanes [0] keeps fast in lane 0, so it stays behind.
		assertFalse(passes(road(2, 0, 0, 300, 0), "allowed_lanes", List.of(0)));
	}

	@Test
	public void fastVehiclePassesInTheLinkedRoadsLane() {
		IAgent ab = road(1, 0, 0, 300, 0), ba = road(1, 300, 0, 0, 0);
		sim.set(ab, "linked_road", ba);
		assertTrue(passes(ab, "proba_use_linked_road", 1.0));
		assertTrue(usedLinkedRoad);
		IAgent other = road(1, 0, 0, 300, 0);
		sim.set(other, "linked_road", ba);
		// A linked_lane_limit of 0 shuts off the linked road's lanes, so on one lane fast cannot
		// pass.
		assertFalse(passes(other, "proba_use_linked_road", 1.0, "linked_lane_limit", 0));
	}
}
