/*
 * Chooses the data service for a data source class. The local service is asked first, and the
 * shell service only if the local one reports no model for that class. Both services are injected
 * through their DataServiceBean qualifiers from the beans that ServiceBeanConfig registers. If
 * neither service knows the class, a ConfigException is thrown, with a message built from a format
 * string that the static initializer decodes once.
 */
package com.lannevan.core.service.locator;

import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.service.data.DataServiceProvider;
import com.lannevan.core.api.ConfigException;
import com.lannevan.core.kernel.config.annotation.DataServiceBean;
import com.lannevan.core.kernel.config.annotation.DataServiceKind;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LocatorServiceImpl implements DataServiceProvider {

    /**
     * The LOCAL qualifier picks localDataService out of the two DataService beans.
     */
    @Autowired
    @DataServiceBean(type = DataServiceKind.LOCAL)
    private DataService localDataService;

    /**
     * The SHELL qualifier picks the shell-backed DataService bean.
     */
    @Autowired
    @DataServiceBean(type = DataServiceKind.SHELL)
    private DataService shellDataService;

    /**
     * If both services have a model for the class, the local service wins because it is checked
     * first.
     */
    @Override
    public <T extends DataSource> DataService dataServiceFor(Class<T> dataSourceClass) {
        try {
            if (localDataService.hasModel(dataSourceClass)) {
                return localDataService;
            }
        } catch (ConfigException e) {
            throw e;
        }
        // Reached only when the local service returned false; a ConfigException from the local
        // check has already left the method, so the shell service is not asked.
        try {
            if (shellDataService.hasModel(dataSourceClass)) {
                return shellDataService;
            }
        } catch (ConfigException e) {
            throw e;
        }
        // The class object is the format argument, so its toString, which begins with "class " and
        // then the full name, goes into the message.
        throw new ConfigException(String.format(errorFormat, dataSourceClass));
    }

    private static final String errorFormat;

    // the format is stored XOR-encoded with a five-value key
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;

        // Each character is XORed with the key value for its index modulo 5; for example, index 3
        // uses 45, and the result is interned.
        while (index < length) {
            switch(index % 5) {
            case 0:
                chars[index] = (char)(chars[index] ^ 60);
                break;
            case 1:
                chars[index] = (char)(chars[index] ^ 107);
                break;
            case 2:
                chars[index] = (char)(chars[index] ^ 127);
                break;
            case 3:
                chars[index] = (char)(chars[index] ^ 45);
                break;
            default:
                chars[index] = (char)(chars[index] ^ 83);
            }
            ++index;
        }

        errorFormat = (new String(chars)).intern();
    }
}
