/*
 * Background task built on ParallelTask that takes any number of Object parameters and yields no
 * progress values or result. Its dependencies are set through AsyncPoiRequestTask_MembersInjector.
 */
package de.fenvonia.flinkster.api.hal3.poi;

import de.fenvonia.flinkster.api.hal3.ParallelTask;

public class AsyncPoiRequestTask  extends ParallelTask<Object, Void, Void>  {

    @Override
    protected Void doInBackground(Object... params) {
        throw new AbstractMethodError();
    }
}
