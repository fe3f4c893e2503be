// Stand-in for cn.droidlover:xrecyclerview RecyclerItemCallback (limedroid XRecyclerView), written from this app's callers.
package cn.droidlover.xrecyclerview;

public abstract class RecyclerItemCallback<T, F> {
    public void onItemClick(int position, T model, int tag, F holder) {
    }
}
