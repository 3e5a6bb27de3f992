// Stand-in for the host modelling platform (not rebuilt here): only what the traffic plug-in calls.
package gama.api.runtime;

import static gama.api.additions.AbstractGamlAdditions.*;

import gama.api.additions.AbstractGamlAdditions.Var;
import gama.api.additions.GamaHelper;
import gama.api.compilation.descriptions.IDescription;
import gama.api.kernel.agent.IAgent;
import gama.api.types.misc.IContainer;
import java.util.*;
import org.locationtech.jts.geom.Coordinate;

/** A running model: its agents with their skills, a seeded random generator and the actions being run. */
public class Simulation implements IScope {
	private final Random random;
	private final double step;
	private final Deque<Frame> frames = new ArrayDeque<>();

	private record Frame(IAgent agent, Map<String, Object> args) {}

	private static class Agent implements IAgent {
		final String name;
		final List<Coordinate> points;
		final Map<String, Object> attributes = new HashMap<>();
		final List<Object> skills = new ArrayList<>();
		Coordinate location;

		Agent(String name, List<Coordinate> points) {
			this.name = name;
			this.points = points;
			location = points.get(0);
		}

		public String getName() { return name; }
		public Object getAttribute(String n) { return attributes.get(n); }
		public void setAttribute(String n, Object value) { attributes.put(n, value); }
		public Coordinate getLocation() { return location; }
		public void setLocation(Coordinate c) { location = c; }
		public List<Coordinate> getPoints() { return points; }
		public String toString() { return name; }
	}

	public Simulation(long seed, double step) {
		random = new Random(seed);
		this.step = step;
	}

	/** An agent with these skills, each variable of theirs at its first value. */
	public IAgent create(String name, List<Coordinate> points, String... skills) {
		Agent agent = new Agent(name, points);
		for (String skill : skills) {
			try {
				agent.skills.add(SKILLS.get(skill).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			for (Class<?> c = SKILLS.get(skill); c != null; c = c.getSuperclass())
				VARS.getOrDefault(c, Map.of()).forEach((n, v) -> agent.setAttribute(n, firstValue(v.desc())));
		}
		return agent;
	}

	/** The init facet read as the declared type, or the type's default. */
	private static Object firstValue(IDescription desc) {
		String type = desc.facet("type"), init = desc.facet("init");
		if (init == null || init.equals("nil") && List.of("1", "2", "3").contains(type))
			return switch (type) {
				case "1" -> 0;
				case "2" -> 0.0;
				case "3" -> false;
				case "5" -> new ArrayList<>();
				case "10" -> new HashMap<>();
				default -> null;
			};
		if (init.equals("nil")) return null;
		if (init.equals("[]")) return new ArrayList<>();
		return switch (type) {
			case "1" -> Integer.valueOf(init);
			case "3" -> Boolean.valueOf(init);
			default -> { // a number with the units km and h, such as 50#km/#h
				// This stub reads an init only as nil, [], an integer, a boolean or a number whose
				// only units are km and h, turned into metres and seconds; for example, 50#km/#h
				// gives 50 × 1000 / 3600 ≈ 13.89. GAMA evaluates the init facet as a full GAML
				// expression, with all its units.
				String[] parts = init.split("/");
				double value = 1;
				for (int i = 0; i < parts.length; i++) {
					double factor = 1;
					for (String t : parts[i].split("#"))
						factor *= t.isEmpty() ? 1 : t.equals("km") ? 1000 : t.equals("h") ? 3600 : Double.parseDouble(t);
					value = i == 0 ? factor : value / factor;
				}
				yield value;
			}
		};
	}

	/** The skill instance of agent whose class, or a superclass of it, registers name, with what it registers. */
	private static <T> Map.Entry<Object, T> find(IAgent agent, Map<Class<?>, Map<String, T>> registry,
			String name) {
		for (Object skill : ((Agent) agent).skills)
			for (Class<?> c = skill.getClass(); c != null; c = c.getSuperclass()) {
				T found = registry.getOrDefault(c, Map.of()).get(name);
				if (found != null) return Map.entry(skill, found);
			}
		return null;
	}

	public Object get(IAgent agent, String var) {
		Map.Entry<Object, Var> v = find(agent, VARS, var);
		return v == null || v.getValue().getter() == null ? agent.getAttribute(var)
				: v.getValue().getter().get(this, agent, v.getKey(), null);
	}

	public void set(IAgent agent, String var, Object value) {
		Map.Entry<Object, Var> v = find(agent, VARS, var);
		if (v == null || v.getValue().setter() == null) agent.setAttribute(var, value);
		else v.getValue().setter().get(this, agent, v.getKey(), value);
	}

	@Override
	public Object execute(IAgent agent, String action, Object... namesAndValues) {
		Map.Entry<Object, GamaHelper> a = find(agent, ACTIONS, action);
		if (a == null) throw new IllegalArgumentException(agent + " has no action " + action);
		Map<String, Object> args = new HashMap<>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2)
			args.put((String) namesAndValues[i], namesAndValues[i + 1]);
		frames.push(new Frame(agent, args));
		try {
			return a.getValue().code().get(this, agent, a.getKey(), null);
		} finally {
			frames.pop();
		}
	}

	/** Calls a registered operator, lists passed as containers. */
	public Object operator(String name, Object left, Object right) {
		return OPERATORS.get(name).get(this, container(left), container(right));
	}

	private static Object container(Object o) {
		return o instanceof List<?> list ? (IContainer<Object>) () -> ((List<Object>) list).iterator() : o;
	}

	@Override public IAgent getAgent() { return frames.peek().agent(); }
	@Override public Object getArg(String name) { return frames.peek().args().get(name); }
	@Override public Random getRandom() { return random; }
	@Override public double getStep() { return step; }
}
