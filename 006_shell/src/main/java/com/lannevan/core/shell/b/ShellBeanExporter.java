/*
 * Spring component that receives the shell DataService and the load-aware detecting ShellFactory
 * by constructor injection and makes them reachable from code outside the Spring context. The
 * constructor stores the new object in a static field, so getInstance returns the most recently
 * built exporter, or null before the context has built one. Callers get both services only as
 * delegating proxies from BeanProxies, never the injected fields themselves.
 */
package com.lannevan.core.shell.b;

import com.lannevan.core.api.context.BeanProxies;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.kernel.config.annotation.DataServiceBean;
import com.lannevan.core.kernel.config.annotation.DataServiceKind;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryBean;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryType;
import com.lannevan.core.shell.session.ShellFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ShellBeanExporter {
	
	private static ShellBeanExporter instance;
	
	private final DataService dataService;
	private final ShellFactory shellResource;
	public static int constructionCount;
	
	/**
	 * The qualifier annotations pick the SHELL data service and the LOAD_AWARE_DETECTING factory
	 * out of beans of the same type.
	 */
	@Autowired
	public ShellBeanExporter(@DataServiceBean(type = DataServiceKind.SHELL) DataService dataService, 
							 @ShellResourceFactoryBean(type = ShellResourceFactoryType.LOAD_AWARE_DETECTING) ShellFactory shellResource) {
		super();
		int counterValue = constructionCount;
		// BeanChecks.requireNonNull takes the expected type first; the cast narrows its result
		// back to the field type.
		this.dataService = (DataService) com.lannevan.core.api.context.BeanChecks.requireNonNull(DataService.class, dataService);
		this.shellResource = (ShellFactory) com.lannevan.core.api.context.BeanChecks.requireNonNull(ShellFactory.class, shellResource);
		// Published only after both final fields are assigned, so a caller of getInstance sees an
		// exporter whose services are set.
		instance = this;
		if (counterValue != 0) {
			ShellDataSource.instanceCount++;
		}
	}
	
	public static ShellBeanExporter getInstance() {
		return instance;
	}
	
	public DataService getDataService() {
		return BeanProxies.createDelegatingProxy(DataService.class, dataService);
	}
	
	public ShellFactory getShellResource() {
		return BeanProxies.createDelegatingProxy(ShellFactory.class, shellResource);
	}

}
