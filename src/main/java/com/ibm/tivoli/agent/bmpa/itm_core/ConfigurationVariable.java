package com.ibm.tivoli.agent.bmpa.itm_core;

/**
 * A configuration variable that the agent gives the data provider in its environment, as <product code>_<name>.
 * Built variables are required, unconditional and not filtered from the environment log.
 */
public class ConfigurationVariable implements IConfigurationVariable {

	private final IConfiguration type;

	private ConfigurationVariable(IConfiguration type) {
		this.type = type;
	}

	@Override
	public IConfiguration getType() {
		return type;
	}

	@Override
	public String getName() {
		return type.value();
	}

	@Override
	public boolean isOptional() {
		return false;
	}

	@Override
	public boolean isConditional() {
		return false;
	}

	@Override
	public VariableCondition getCondition() {
		return null;
	}

	@Override
	public boolean isFiltered() {
		return false;
	}

	public static class Builder {
		private final IConfiguration type;

		public Builder(IConfiguration type) {
			this.type = type;
		}

		public IConfigurationVariable build() {
			return new ConfigurationVariable(type);
		}
	}
}
