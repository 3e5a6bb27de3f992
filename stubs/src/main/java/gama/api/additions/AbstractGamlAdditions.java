// Stand-in for the host modelling platform (not rebuilt here): only what the traffic plug-in calls.
package gama.api.additions;

import gama.api.additions.UtilsForGamlAdditions.Children;
import gama.api.compilation.descriptions.IDescription;
import gama.api.runtime.IScope;
import gama.api.types.graph.IPath;
import gama.api.types.misc.IContainer;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** What a plug-in registers with, and the registry that keeps it. */
public abstract class AbstractGamlAdditions {
	public static final Class<?> SC = IScope.class, IC = IContainer.class, B = Boolean.class, I = Integer.class,
			D = Double.class, IP = IPath.class;
	public static final boolean T = true, F = false;
	public static final String PRIM = "primitive";
	public static final int[] AI = {};
	public static final String[] AS = {};

	/** A variable: its declaration, its getter and its setter (either may be null). */
	public record Var(IDescription desc, IGamaGetter getter, IGamaGetter setter) {}

	/** Variables and actions by the skill class that declares them; operators and skills by name. */
	public static final Map<Class<?>, Map<String, Var>> VARS = new HashMap<>();
	public static final Map<Class<?>, Map<String, GamaHelper>> ACTIONS = new HashMap<>();
	public static final Map<String, IGamaGetter.Binary> OPERATORS = new HashMap<>();
	public static final Map<String, Class<?>> SKILLS = new HashMap<>();

	public abstract void initialize() throws SecurityException, NoSuchMethodException;

	protected static String[] S(String... strings) {
		return strings;
	}

	protected static String Ti(Class<?> type) {
		return type.getSimpleName();
	}

	/** A declaration from its facets, given as name, value, name, value... */
	protected static IDescription desc(int type, String[] facets) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i + 1 < facets.length; i += 2)
			map.put(facets[i], facets[i + 1]);
		return map::get;
	}

	protected static IDescription desc(String keyword, Children children, String[] facets) {
		return desc(0, facets);
	}

	protected static IDescription _arg(String name, int type, boolean optional, int contentType,
			int keyType) {
		return desc(type, S("name", name, "type", String.valueOf(type)));
	}

	protected void _var(Class<?> skill, IDescription desc, IGamaGetter getter, IGamaGetter initer,
			IGamaGetter setter) {
		VARS.computeIfAbsent(skill, k -> new HashMap<>()).put(desc.facet("name"), new Var(desc, getter, setter));
	}

	protected void _operator(String[] names, Method method, Object keywords, int[] args,
			Class<?> returns, boolean canBeConst, int type, int contentType, int keyType,
			int index, IGamaGetter.Binary helper, boolean lazy) {
		for (String name : names)
			OPERATORS.put(name, helper);
	}

	protected void _action(GamaHelper helper, IDescription desc, Method method) {
		ACTIONS.computeIfAbsent(helper.skill(), k -> new HashMap<>()).put(helper.name(), helper);
	}

	protected void _skill(String name, Class<?> skill, String[] species) {
		SKILLS.put(name, skill);
	}
}
