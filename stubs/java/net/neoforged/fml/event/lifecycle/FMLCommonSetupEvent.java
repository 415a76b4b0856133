// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: mod-bus setup event; queued
// work runs immediately on the calling thread (an exception propagates, like a mod loading error).
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    private int workRun;

    public FMLCommonSetupEvent() {}

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        workRun++;
        return CompletableFuture.completedFuture(null);
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        T value = work.get();
        workRun++;
        return CompletableFuture.completedFuture(value);
    }

    /** How many queued tasks have run so far (for the host). */
    public int workRun() {
        return workRun;
    }
}
