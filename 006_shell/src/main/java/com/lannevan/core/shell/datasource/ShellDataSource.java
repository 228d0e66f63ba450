/*
 * JAXB-mappable description of a shell host connection: endpoint, authenticator, optional cluster,
 * jump host, sudo and nice settings, terminal encoding and connection pool limits. Objects come
 * either from JAXB through the protected no-arg constructor or from package code through the
 * shorter constructors, which all end in the full one and default to pool size 15, no jump host,
 * no sudo config and nice adjustment 0. Jump-host chain queries go to a JumpHostChain bound to
 * this instance, copies and derived descriptions to DataSourceCopier, and host facts such as date
 * offset and charset to HostDetector, which each of those getters calls anew.
 */
package com.lannevan.core.shell.datasource;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.model.AbstractDataSource;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.core.shell.detection.host.result.HostDetector;
import com.lannevan.core.shell.sudo.ShellCommandFormatter;

import java.nio.charset.Charset;
import java.util.Deque;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ShellDataSource extends AbstractDataSource {

	private static final long serialVersionUID = 4632682900981027190L;

	/**
	 * Static, so every instance reports xterm whatever else is configured.
	 */
	private static final TerminalType terminalType = TerminalType.xterm;

	/**
	 * Named nulls that the shorter constructors pass for their defaulted arguments.
	 */
	private static final String NULL_CLUSTER = null;
	private static final ShellDataSource NULL_JUMPHOST = null;
	private static final SudoConfig NULL_SUDOCONFIG = null;
	private static final String NULL_TERMINAL_ENCODING = null;
	
	/**
	 * Built around this instance and kept out of XML; the chain queries further down delegate to
	 * it.
	 */
	@XmlTransient
	private final JumpHostChain jumpHostExtension = new JumpHostChain(this);

	/**
	 * Not serialized, so an object read by JAXB comes from the no-arg constructor and is always
	 * non-temporary.
	 */
	@XmlTransient
	private final boolean temporary;

	/**
	 * Null stands for the default of 15; the setter stores null when given 15, so only non-default
	 * sizes are written to XML.
	 */
	private Integer maximalConnectionCount;

	private String cluster;
	private String description;
	private String host;
	private int port;
	private String terminalEncoding;
	/**
	 * The XML element name decides which Authenticator subclass JAXB instantiates when reading.
	 */
	@XmlElementRefs({
		@XmlElementRef(type = PasswordAuthenticator.class),
		@XmlElementRef(type = KeyAuthenticator.class)
	})
	private Authenticator authenticator;
	/**
	 * Written as the referenced source's XML ID rather than nested, so that source has to be
	 * present elsewhere in the same document to be resolved on reading.
	 */
	@XmlIDREF
	private ShellDataSource jumpThroughHost;
	private SudoConfig sudoConfig;
	private int niceAdjustment = 0;
	private boolean counteractDateDifference;
	public static int instanceCount;
	public static int flowCounter;
	public static int counter;
	public static int flagCounter;
	public static int controlFlag;
	public static int guardCounter;

	/**
	 * Validation messages: index 1 and 0 go with the lower and upper nice bounds, index 2 and 3
	 * with the lower and upper pool size bounds.
	 */
	private static final String[] messages;

	static {
		messages = new String[4];
		messages[0] = decode("");
		messages[1] = decode("");
		messages[2] = decode("");
		messages[3] = decode("");
	}

	// XORs every char with a five-step repeating key
	private static String decode(String encoded) {
		// Same per-position scheme as the activator's decoder, with a different key sequence.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 124;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 5;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	protected ShellDataSource() {
		// used when instantiated by JAXB
		super("");
		description = "";
		temporary = false;
	}

	@SuppressWarnings("checkstyle:ParameterNumber")
	ShellDataSource(String uuid, String description, String cluster, String host, int port,
			Authenticator authenticator, boolean counteractDateDifference,
			ShellDataSource jumpThroughHost,
			SudoConfig sudoConfig,
			int niceAdjustment,
			int maxConnectionCount,
			String terminalEncoding,
			boolean temporary) {
		// Pool size goes through setMaximalConnectionCount, not a direct assignment, so a value
		// outside 1 to 15 throws IllegalArgumentException here and 15 is stored as null.
		super(uuid);
		this.description = description;
		this.cluster = cluster;
		this.host = host;
		this.port = port;
		this.authenticator = authenticator;
		this.counteractDateDifference = counteractDateDifference;
		this.jumpThroughHost = jumpThroughHost;
		this.sudoConfig = sudoConfig;
		this.niceAdjustment = niceAdjustment;
		setMaximalConnectionCount(maxConnectionCount);
		this.terminalEncoding = terminalEncoding;
		this.temporary = temporary;
	}

	/**
	 * Endpoint-only form: no cluster, no date correction, no jump host or sudo config, nice 0,
	 * pool size 15, null terminal encoding, not temporary.
	 */
	ShellDataSource(String uuid, String description, String host, int port, Authenticator authenticator) {
		this(uuid, description, NULL_CLUSTER, host, port, authenticator, false, NULL_JUMPHOST, NULL_SUDOCONFIG,
				0, 15, NULL_TERMINAL_ENCODING, false);
	}

	/**
	 * Same defaults as the endpoint-only form, plus a cluster.
	 */
	ShellDataSource(String uuid, String description, String cluster, String host, int port,
			Authenticator authenticator) {
		this(uuid, description, cluster, host, port, authenticator, false, NULL_JUMPHOST, NULL_SUDOCONFIG,
				0, 15, NULL_TERMINAL_ENCODING, false);		
	}

	/**
	 * Adds date correction, jump host, sudo and nice settings; pool size stays 15, no cluster, and
	 * the source is not temporary.
	 */
	ShellDataSource(String uuid, String description, String host, int port,
			Authenticator authenticator, boolean counteractDateDifference, ShellDataSource jumpThroughHost,
			SudoConfig sudoConfig, int niceAdjustment) {
		this(uuid, description, NULL_CLUSTER, host, port, authenticator, counteractDateDifference, jumpThroughHost,
				sudoConfig, niceAdjustment, 15, NULL_TERMINAL_ENCODING, false);
	}

	/**
	 * Starts with at most 2 connections: a maximum of 1 gives 1, while a maximum of 5 or 15 gives
	 * 2.
	 */
	public int getInitialConnectionCount() {
		if (getMaximalConnectionCount() < 2) {
			return getMaximalConnectionCount();
		}
		return 2;
	}

	public int getMaximalConnectionCount() {
		// Null covers both an object read from XML without a stored size and an explicit 15, and
		// either way yields 15.
		if (maximalConnectionCount == null) {
			return 15;
		}
		return maximalConnectionCount;
	}

	public void setMaximalConnectionCount(int maxConnectionCount) {
		validateMaxConnectionCount(maxConnectionCount);
		if (maxConnectionCount == 15) {
			maximalConnectionCount = null;
		} else {
			maximalConnectionCount = maxConnectionCount;
		}
	}

	/**
	 * Accepts 1 through 15 inclusive: 0 fails the first check and 16 the second, each with its own
	 * message.
	 */
	private void validateMaxConnectionCount(int maxConnectionCount) {
		Preconditions.checkArgument(maxConnectionCount >= 1, messages[2]);
		Preconditions.checkArgument(maxConnectionCount <= 15, messages[3]);
	}
	
	/**
	 * Expiration timeout is 60 seconds for temporary sources and 300 seconds otherwise.
	 */
	public int getConnectionExpirationTimeoutInSeconds() {
		if (temporary) {
			return 60;
		}
		return 5 * 60;
	}

	@Override
	@XmlTransient
	public DataSourceComparable getLogicallyEquivalentComparable() {
		return new DataSourceComparable(this);
	}

	@XmlTransient
	public LoginDataSourceComparable getLogicallyEquivalentComparableWithoutPassword() {
		return new LoginDataSourceComparable(this);
	}

	@Override
	public ShellDataSource deepCopy() {
		return DataSourceCopier.copy(this);
	}

	public ShellDataSource deepCopyTemporarily() {
		return DataSourceCopier.copyFlagged(this);
	}

	public boolean isTemporary() {
		return temporary;
	}

	public boolean isDefaultDescription() {
		return DataSourceCopier.matchesEndpoint(description, host, port, authenticator);
	}

	public String getDefaultDescription() {
		return DataSourceCopier.formatEndpoint(host, port, authenticator);
	}

	public String getCluster() {
		return cluster;
	}

	public void setCluster(String cluster) {
		this.cluster = cluster;
	}

	public String getDescription() {
		// isBlank covers null, empty and whitespace-only text; in those cases the description is
		// derived from host, port and authenticator.
		if (StringUtils.isBlank(description)) {
			return getDefaultDescription();
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getHostPort() {
		return host + "" + port;
	}

	public Authenticator getAuthenticator() {
		return authenticator;
	}

	public void setAuthenticator(Authenticator authenticator) {
		this.authenticator = authenticator;
	}

	public String getTerminalEncoding() {
		return terminalEncoding;
	}

	public void setTerminalEncoding(String terminalEncoding) {
		this.terminalEncoding = terminalEncoding;
	}

	public TerminalType getTerminalType() {
		return terminalType;
	}

	public ShellDataSource getJumpThroughHost() {
		return jumpThroughHost;
	}

	public void setJumpThroughHost(ShellDataSource jumpThroughHost) {
		this.jumpThroughHost = jumpThroughHost;
	}

	public boolean isRecursivelyReferencingGivenHostAsJumpHost(ShellDataSource dataSource) {
		return jumpHostExtension.isInChain(dataSource);
	}

	public Deque<ShellDataSource> getJumpHostsInConnectionOrder() {
		return jumpHostExtension.buildChain();
	}

	public String getSimplifiedCmdPrefix() {
		// Sudo takes precedence: with a sudo config set, the nice adjustment is not consulted, and
		// with neither, the prefix is empty.
		if (sudoConfig != null) {
			return ShellCommandFormatter.simplifiedCmdPrefix(this);
		}
		if (niceAdjustment != 0) {
			return com.lannevan.core.shell.nice.NiceCommandFormatter.simplifiedCmdPrefix(this);
		}
		return "";
	}

	public SudoConfig getSudoConfig() {
		return sudoConfig;
	}

	public void setSudoConfig(SudoConfig sudoConfig) {
		this.sudoConfig = sudoConfig;
	}

	public boolean isNiceDecreased() {
		// Reads through the validating getter, so an out-of-range stored value throws
		// IllegalArgumentException from Spring's Assert instead of answering.
		if (getNiceAdjustmentWithValidation() < 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isNotNiceAdjusted() {

		return !isNiceAdjusted();

	}
	
	public boolean isNiceAdjusted() {
		
			if (getNiceAdjustmentWithValidation() != 0) {
				return true;
			} else {
				return false;
			}
	
	}
	
	/**
	 * The bounds come from NiceLevels; the setter does not check them, so an out-of-range value is
	 * only caught when this method or the predicates above read it.
	 */
	public int getNiceAdjustmentWithValidation() {
		Assert.isTrue(niceAdjustment >= NiceLevels.NICE_MIN_ADJUST, messages[1]);
		Assert.isTrue(niceAdjustment <= NiceLevels.NICE_MAX_ADJUST, messages[0]);
		return niceAdjustment;
	}

	/**
	 * Raw stored value, without the range check.
	 */
	public int getNiceAdjustment() {
		return niceAdjustment;
	}

	public void setNiceAdjustment(int niceAdjustment) {
		this.niceAdjustment = niceAdjustment;
	}

	public boolean isCounteractDateDifference() {
		return counteractDateDifference;
	}

	public void setCounteractDateDifference(boolean counteractDateDifference) {
		this.counteractDateDifference = counteractDateDifference;
	}

	public long getEffectiveDateDifference() {
		// Zero when correction is off; HostDetector is only called when it is on, and then its
		// timestamp is returned.
		if (!counteractDateDifference) {
			return 0;
		}
		return getDetectionResult().timestamp;
	}

	public Optional<Charset> getHostEncoding() {
		// A null charset in the detection result becomes an empty Optional.
		return Optional.ofNullable(getDetectionResult().charset);
	}

	public DetectionResult getDetectionResult() {
		// Runs HostDetector.detect on every call; this class keeps no copy of the result.
		return HostDetector.detect(this);
	}

	@Override
	public String toString() {
		// Goes through getDescription, so a blank description prints as the derived one.
		return getDescription();
	}

}
