/*
 * Holds how a shell session elevates privileges: the approach, the target user, whether a password
 * is needed and the password itself, login simulation, and an SFTP server setting. JAXB serializes
 * it to XML by field and leaves the SFTP server out. Comparison comes in two layers. Package-level
 * builders cover everything except the password and SFTP server, and the public equals and
 * hashCode extend those builders with both fields. Messages and the superuser name are decoded
 * into static fields when the class loads.
 */
package com.lannevan.core.shell.datasource;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SudoConfig implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private ElevationApproach approach = ElevationApproach.SUDO;

	public static final String SUPER_USER;
	
	/**
	 * The static initializer fills MESSAGES before any instance exists, even though it appears
	 * later in the class.
	 */
	private String user = MESSAGES[3];

	private boolean passwordRequired = false;
	
	private String password = null;

	private boolean simulateInitialLogin = false;

	@XmlTransient
	private String sftpServer = null;

	

	public SudoConfig(){
		;
	}

	/**
	 * Assigns fields directly, without the checks the WithValidation getters apply.
	 */
	public SudoConfig(ElevationApproach approach, String user, boolean passwordRequired, String password, boolean simulateInitialLogin){
		super();
		this.approach = approach;
		this.user = user;
		this.passwordRequired = passwordRequired;
		this.password = password;
		this.simulateInitialLogin = simulateInitialLogin;
	}

	public ElevationApproach getApproach() {
		return approach;
	}

	public void setApproach(ElevationApproach approach) {
		this.approach = approach;
	}

	public String getUser() {
		return user;
	}

	public String getUserWithValidation() {
		// Throws IllegalStateException when no user is set.
		Preconditions.checkState(this.user != null, MESSAGES[4]);
		return user;
	}

	public boolean isUserRoot(){
		// Because of the validation, a null user fails with IllegalStateException rather than
		// NullPointerException.
		return getUserWithValidation().equals(MESSAGES[0]);
	}

	public void setUser(String user) {
		this.user = user;
	}

	public boolean isPasswordRequired() {
		return passwordRequired;
	}

	public boolean isPasswordRequiredWithValidation() {
		// Fails when a password is stored although none is required. A required flag with a null
		// password passes.
		Preconditions.checkState(passwordRequired || password == null, MESSAGES[5]);
		return passwordRequired;
	}

	public void setPasswordRequired(boolean passwordRequired) {
		this.passwordRequired = passwordRequired;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isSimulateInitialLogin() {
		return simulateInitialLogin;
	}

	public void setSimulateInitialLogin(boolean simulateInitialLogin) {
		this.simulateInitialLogin = simulateInitialLogin;
	}

	public String getSftpServer() {
		return sftpServer;
	}

	public void setSftpServer(String sftpServer) {
		this.sftpServer = sftpServer;
	}

	public SudoConfigComparable getComparableWithoutPassword(){
		return new SudoConfigComparable(this);
	}

	@Override
	public SudoConfig clone() {
		try {
			// Makes a field-by-field copy. The class implements Cloneable, so the checked
			// exception is only wrapped unchecked.
			return (SudoConfig) super.clone();
		}catch(CloneNotSupportedException cns){
			throw new RuntimeException(cns.getMessage(), cns);
		}
	}

	@Override
	public int hashCode() {
		// Adds password and sftpServer to the password-free hash, matching the fields that equals
		// compares.
		return hashCodeBuilderWithoutPassword().append(this.password).append(this.sftpServer).toHashCode();
	}

	HashCodeBuilder hashCodeBuilderWithoutPassword() {
		return new HashCodeBuilder().append(this.approach).append(this.passwordRequired).append(this.simulateInitialLogin).append(this.user);
	}

	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(o == null || getClass() != o.getClass()){
			return false;
		}

		SudoConfig sudoConfig = (SudoConfig) o;
		return equalsBuilderWithoutPassword(sudoConfig)
				.append(this.password, sudoConfig.password)
				.append(this.sftpServer, sudoConfig.sftpServer)
				.isEquals();
	}

	/**
	 * Returns the builder unfinished so that callers can append more fields before isEquals, as
	 * equals does.
	 */
	EqualsBuilder equalsBuilderWithoutPassword(SudoConfig sudoConfig) {
		return new EqualsBuilder()
				.append(this.approach, sudoConfig.approach)
				.append(this.passwordRequired, sudoConfig.passwordRequired)
				.append(this.simulateInitialLogin, sudoConfig.simulateInitialLogin)
				.append(this.user, sudoConfig.user);
	}

	@Override
	public String toString() {
		// Leaves out the field named by MESSAGES[2].
		return ReflectionToStringBuilder.toStringExclude(this, MESSAGES[2]);
	}
	
	private static final String[] MESSAGES;
	
	public static final String USER_NULL_ERROR;
	public static final String PASSWORD_PROVIDED_WHEN_NOT_NEEDED_ERROR;
	
	static{
		
		USER_NULL_ERROR = decode("");
		SUPER_USER = decode("");
		PASSWORD_PROVIDED_WHEN_NOT_NEEDED_ERROR = decode("");
		
		// MESSAGES is filled in a local array and assigned only when complete.
		String[] strings = new String[6];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		strings[5] = decode("");
		MESSAGES = strings;
	}
	
	// XOR-decodes a string constant with a repeating five-value key
	private static String decode(String encoded){
		
		char[] chars = encoded.toCharArray();
		
		for(int i = 0; i < chars.length; i++){
			
			int key;
			// Each character is XOR-ed with one of five key values chosen by its index modulo 5.
			switch(i % 5){
				
			case 0: key = 85; break;
			case 1: key = 3; break;
			case 2: key = 100; break;
			case 3: key = 81; break;
			default: key = 124; break;
			}
			
			chars[i] = (char) (chars[i] ^ key);
		}
		
		return new String(chars).intern();
	}

}
