package jp.co.ixdadex.healthcare.communicationlibrary.sonic.pipeline;

/**
 * One stage of a processing pipeline: it takes inputs of type I and hands its results of type O
 * to the next stage. Stages run on the thread that puts the input.<br>
 * @param <I> Input type
 * @param <O> Output type
 */
public abstract class Stage<I, O> {
    private Stage<? super O, ?> next = null;

    /**
     * Set the stage that receives the results of this one.<br>
     * @param next Next stage
     * @return next, so stages can be chained
     */
    public <S extends Stage<? super O, ?>> S connect(S next) {
        this.next = next;
        return next;
    }

    /**
     * Get the size of an input.<br>
     * @param input Input
     * @return Number of elements in input; an input of size 0 is not processed
     */
    public abstract int getInputSize(I input);

    /**
     * Process one input.<br>
     * @param data Input, of type I
     * @return Number of elements processed
     */
    protected abstract int processData(Object data);

    /**
     * Put an input into this stage.<br>
     * @param input Input
     */
    public void put(I input) {
        if (getInputSize(input) > 0) {
            processData(input);
        }
    }

    /**
     * Hand a result to the next stage.<br>
     * @param result Result
     */
    protected void gatherResults(O result) {
        Stage<? super O, ?> stage = next;
        if (stage != null) {
            stage.put(result);
        }
    }

    /**
     * Close this stage and the stages after it.<br>
     */
    public void close() {
        Stage<? super O, ?> stage = next;
        if (stage != null) {
            stage.close();
        }
    }
}
