/*
 * Gives shell data sources value-based equality. Both equals and hashCode read connection settings
 * from the wrapped source: temporary flag, host and port, nice adjustment, connection counts,
 * terminal encoding and date-difference setting. Subclasses decide how the authenticator and sudo
 * configuration are compared by returning a key object for each. The jump host is compared through
 * the comparable that the jump host itself returns. That comparable applies the same rules to its
 * own jump host.
 */
package com.lannevan.core.shell.datasource;

import com.lannevan.core.api.model.DataSourceProvider;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

abstract class DataSourceComparableBase implements DataSourceProvider {

	private final ShellDataSource dataSource;

	protected DataSourceComparableBase(ShellDataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public ShellDataSource getDataSource() {
		return dataSource;
	}

	@Override
	public int hashCode() {
		// A wrapper with a null source hashes to the constant 1.
		return (dataSource != null)
				? new HashCodeBuilder().append(dataSource.isTemporary()).append(dataSource.getHostPort())
				.append(getAuthenticatorKey(dataSource)).append(dataSource.getJumpThroughHost())
				.append(getSudoConfigKey(dataSource)).append(dataSource.getNiceAdjustmentWithValidation())
				.append(dataSource.getInitialConnectionCount()).append(dataSource.getMaximalConnectionCount())
				.append(dataSource.getTerminalEncoding()).append(dataSource.isCounteractDateDifference())
				.toHashCode() : 1;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		} else if(o == null || getClass() != o.getClass()){
			return false;
		} else{
			DataSourceComparableBase other = (DataSourceComparableBase) o;
			return sourcesEqual(getDataSource(), other.getDataSource());
		}
	}

	private boolean sourcesEqual(ShellDataSource source, ShellDataSource otherSource) {
		// Two null sources are equal. A null source and a non-null one are not.
		if (source == otherSource)
			return true;
		else if (source == null || otherSource == null)
			return false;
		else
			return compareDataSources(source, otherSource);
	}

	private boolean compareDataSources(ShellDataSource source, ShellDataSource otherSource) {
		return new EqualsBuilder().append(source.isTemporary(), otherSource.isTemporary())
				.append(source.getHostPort(), otherSource.getHostPort())
				.append(getAuthenticatorKey(source), getAuthenticatorKey(otherSource))
				.append(getSudoConfigKey(source), getSudoConfigKey(otherSource))
				.append(getJumpThroughComparable(source), getJumpThroughComparable(otherSource))
				.append(source.getNiceAdjustmentWithValidation(), otherSource.getNiceAdjustmentWithValidation())
				.append(source.getInitialConnectionCount(), otherSource.getInitialConnectionCount())
				.append(source.getMaximalConnectionCount(), otherSource.getMaximalConnectionCount())
				.append(source.getTerminalEncoding(), otherSource.getTerminalEncoding())
				.append(source.isCounteractDateDifference(), otherSource.isCounteractDateDifference()).isEquals();
	}

	/**
	 * The returned key goes into EqualsBuilder and HashCodeBuilder, so it must provide its own
	 * equals and hashCode.
	 */
	abstract Object getAuthenticatorKey(ShellDataSource dataSource);

	abstract Object getSudoConfigKey(ShellDataSource dataSource);

	private DataSourceComparable getJumpThroughComparable(ShellDataSource dataSource) {
		ShellDataSource jumpThroughHost = dataSource.getJumpThroughHost();
		// When neither source has a jump host, both sides yield null and match on this field.
		return (jumpThroughHost != null)
				? jumpThroughHost.getLogicallyEquivalentComparable()
						: null;
	}
}
