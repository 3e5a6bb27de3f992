// Stand-in for the host modelling platform (not rebuilt here): only what the traffic plug-in calls.
package gama.api.additions;

import gama.api.kernel.agent.IAgent;
import gama.api.runtime.IScope;

/** A registered getter, setter or action: skill is the agent's skill instance, value the value set. */
public interface IGamaGetter {
	Object get(IScope scope, IAgent agent, Object skill, Object value);

	/** A registered binary operator. */
	interface Binary {
		Object get(IScope scope, Object left, Object right);
	}
}
