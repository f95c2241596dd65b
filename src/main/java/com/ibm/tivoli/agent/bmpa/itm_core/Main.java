/*
 * Starts the agent by wiring the application context, the builder and the IBM wrapper into a
 * bootstrap and calling start. After that it registers a shutdown hook that logs the termination.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

class Main {
    public static void main(String[] args) {
        IApplicationContext applicationContext = new ApplicationContext();
        IApplicationBuilder applicationBuilder = new ApplicationBuilder(applicationContext);
        IIBMBuilder ibmBuilder = new IBMBuilder();
        IIBMWrapper ibmWrapper = new IBMWrapper(ibmBuilder);

        // The bootstrap receives both the application builder and the wrapper, so start runs after
        // all of them exist.
        IApplicationBootstrap applicationBootstrap = new ApplicationBootstrap(applicationBuilder, ibmWrapper);
        applicationBootstrap.start();

        // Adding a hook while the JVM is already shutting down throws IllegalStateException; that
        // one case is skipped by matching its message, and any other state error is rethrown.
        try {
            java.lang.Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    ApplicationLogger.error("Application Terminated");
                }
            });
        } catch (java.lang.IllegalStateException ex) {
            // ignore
            if (ex.getMessage().equalsIgnoreCase("Shutdown in progress")) {
            } else {
                throw ex;
            }
        }

    }
}
