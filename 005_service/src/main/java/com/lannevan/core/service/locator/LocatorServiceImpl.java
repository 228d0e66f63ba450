package com.lannevan.core.service.locator;

import com.lannevan.core.api.source.DataSource;
import com.lannevan.core.api.data.service.DataService;
import com.lannevan.core.api.data.service.ProcessorRegistry;
import com.lannevan.core.api.ServiceException;
import com.lannevan.core.kernel.config.annotation.DataServiceBean;
import com.lannevan.core.kernel.config.annotation.DataServiceType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LocatorServiceImpl implements ProcessorRegistry {

    @Autowired
    @DataServiceBean(type = DataServiceType.LOCAL)
    private DataService localDataService;

    @Autowired
    @DataServiceBean(type = DataServiceType.SHELL)
    private DataService shellDataService;

    @Override
    public <T extends DataSource> DataService selectDataService(Class<T> dataSourceClass) {
        try {
            if (localDataService.supports(dataSourceClass)) {
                return localDataService;
            }
        } catch (ServiceException e) {
            throw e;
        }
        try {
            if (shellDataService.supports(dataSourceClass)) {
                return shellDataService;
            }
        } catch (ServiceException e) {
            throw e;
        }
        throw new ServiceException(String.format(errorFormat, dataSourceClass));
    }

    private static final String errorFormat;

    // the format is stored XOR-encoded with a five-value key
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;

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
