/*
 * Stand-in: the author's separate library that holds the real Executor is not to be had, so this
 * plain base class carries only what CMDApplication overrides and uses.
 */
package org.solvevik.easy.struct.base;

/**
 * 执行器模板：先 init，再 execute（其中调用 executeBefore / executeAfter）。
 */
public abstract class Executor {

    /**
     * 为 true 时，表示执行被中断，不再继续。
     */
    protected boolean interrupt;

    protected abstract void init() throws Exception;

    protected abstract void executeBefore();

    protected abstract void executeAfter();

    public abstract void execute() throws Exception;
}
