package com.lannevan.core.kernel.data;

import com.lannevan.core.api.data.ParseHints;
import com.lannevan.core.api.pool.PoolListener;
import com.lannevan.core.api.search.Fragment;
import com.lannevan.core.api.service.data.DataService;

import java.util.Collection;

public class NoOpDataService implements DataService {

    public Collection<Class<? extends Fragment>> getEntityTypes() {
        return null;
    }

    @Override
    public <F extends Fragment> F getFragment(
    		final Class<F> fragmentType) {
        return null;
    }

    public <T extends ParseHints> boolean isSupported(
    		final Class<T> queryType) {
        return false;
    }

    public void registerListener(PoolListener pServiceNamesListener) {
    }
}
