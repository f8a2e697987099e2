/*
 * Lets the user drag their favourite lessons into a new order and submit it. onActivityCreated
 * attaches the drop and remove listeners, sets up the title bar and the drag controller, and asks
 * RequestUtils.getCollections to load collectionBeanList. requestSuccess then copies each lesson
 * name into list and installs a MyAdapter over it. A drop moves the row in the adapter and the
 * bean in collectionBeanList between the same two indices, which keeps them aligned so getView can
 * find each row's banner by position. The submit button sends collectionBeanList in its current
 * order through RequestUtils.submitCollections.
 */
package com.cynolor.kquestions.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cynolor.kquestions.R;
import com.cynolor.kquestions.application.KQApplication;
import com.cynolor.kquestions.entity.FavBean;
import com.cynolor.kquestions.listener.RequestCallBack;
import com.cynolor.kquestions.utils.RequestUtils;
import com.cynolor.kquestions.view.KQToast;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.dslv_fragment_main)
public class DSLVFragment extends ListFragment implements RequestCallBack  {
	
	String TAG=DSLVFragment.class.getName();

	/**
	 * Its order is what submitSort sends, and its indices must match adapter positions for drops
	 * and banners.
	 */
	List<FavBean> collectionBeanList=new ArrayList<FavBean>();
	
	/**
	 * This stays null until refreshData runs, so the first setListAdapter call in
	 * onActivityCreated binds no adapter.
	 */
	public ArrayAdapter<String> adapterArray;
    
	/**
	 * refreshData appends lesson names here without clearing the list first.
	 */
	ArrayList<String> list=new ArrayList<String>();;
	
	@ViewInject(R.id.left_btn)
	public ImageView left_btn;// 左边按钮

	@ViewInject(R.id.title_id)
	public TextView title_id;// 标题

	@ViewInject(R.id.search_btn)
	public ImageView submitBtn;// 右边按钮
	
    /**
     * Injected first, then set again from getListView in onActivityCreated.
     */
    @ViewInject(android.R.id.list)
    private DragSortListView mDslv;	 

    private DragSortListView.DropListener onDrop =
        new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // For example, drop(1, 3) takes the row at 1 out and inserts it at 3 in both
                // lists; dropping a row where it started changes nothing.
                if (from != to) {
                    String item = adapterArray.getItem(from);
                    adapterArray.remove(item);
                    adapterArray.insert(item, to);
                    
                    // The bean is read by index before it is removed, so the element at the old
                    // position is the one that moves.
                    FavBean targ=collectionBeanList.get(from);
                    collectionBeanList.remove(targ);
                    collectionBeanList.add(to, targ);
                }
            }
        };

    private DragSortListView.RemoveListener onRemove = 
        new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
                // Only the adapter loses the row; collectionBeanList keeps its bean.
                adapterArray.remove(adapterArray.getItem(which));
            }
        };

    protected int getItemLayout() {
        return R.layout.list_item_bg_handle;
    }  
    public int dragStartMode = DragSortController.ON_DOWN;
    public boolean removeEnabled = false;
    public int removeMode = DragSortController.FLING_REMOVE;
    public boolean sortEnabled = true;
    /**
     * Passed to the list in initView.
     */
    public boolean dragEnabled = true;
 
    public DSLVFragment() {}

	/**
	 * Stores header and footer counts in the arguments bundle, which onActivityCreated reads back.
	 */
	public static DSLVFragment newInstance(int headers, int footers) {
        DSLVFragment f = new DSLVFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("headers", headers);
        args.putInt("footers", footers);
        f.setArguments(args);

        return f;
    }

    public DragSortController getController() { 
    	return mController; 
    }
    /**
     * Null until initView builds it.
     */
    private  DragSortController mController;

    public void setListAdapter() {
    	setListAdapter(adapterArray);
    }

    /**
     * Starts a drag only from the right part of a row.
     */
    private class MyDSController extends DragSortController {
    	
    	DragSortListView mDslv;
        public MyDSController(DragSortListView dslv) {
            super(dslv);
            // Drags are tied to the row's R.id.text view.
            setDragHandleId(R.id.text);
            mDslv=dslv;
        }

        @Override
        public  View onCreateFloatView(int position) {
            // The floating row is built with the adapter's own getView, so it looks like the row
            // being dragged, image included.
            return adapterArray.getView(position, null, mDslv);
        }

        @Override
        public void onDestroyFloatView(View floatView) {
        }
        
        @Override
        public int startDragPosition(MotionEvent ev) {
            // This gives the row under the drag handle, or MISS.
            int res = super.dragHandleHitPosition(ev);
        	int width=mDslv.getWidth();  
            // A drag starts only when the touch lies past width/1.2. For example, on a 720-pixel
            // list the limit is 600, so a touch at x 650 keeps the position and one at x 500
            // becomes MISS.
            if((int)ev.getX()>width/1.2){
            }else{
                res = DragSortController.MISS;
            }
            return res;
        }

    }

    public DragSortController buildController(DragSortListView dslv) {
        return new MyDSController(dslv);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any exception here is logged, and the remaining setup steps are skipped.
		try {
			mDslv = (DragSortListView) getListView();
			mDslv.setDropListener(onDrop);
			mDslv.setRemoveListener(onRemove);
			Bundle args = getArguments();
			if (args != null) {
				int headers = args.getInt("headers", 0);
				int footers = args.getInt("footers", 0);
			}
			setListAdapter();
			initView();
			// Request code 100 links the callback to this load.
			RequestUtils.getCollections(this,collectionBeanList,GETCOLLECTIONLIST);
		} catch (Exception e) {
			Log.e(getClass().getName(), "error", e);
		}
	}
	
	
	/**
	 * 初始化
	 */
	private void initView() {
		// The same controller serves as the float-view manager and as the touch listener, so
		// touches reach startDragPosition.
		mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(dragEnabled);
			left_btn.setVisibility(View.VISIBLE);
			title_id.setText(getString(R.string.minecollection_str));
			title_id.setVisibility(View.VISIBLE);
			
			left_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});		
				
			submitBtn.setImageResource(R.drawable.sort_submit_button_selector);	
			submitBtn.setVisibility(View.VISIBLE);
			
			submitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitSort();
				}
			});	
	}
	private final int GETCOLLECTIONLIST=100;

	@Override
	public void requestSuccess(int requestCode, Object result) {
		// Only the collection load (code 100) is handled.
		if(requestCode==GETCOLLECTIONLIST){
			refreshData();
		}
	}
	private void refreshData() {
		// With no beans, no adapter is created and the list stays as it was.
		if(collectionBeanList==null||collectionBeanList.size()==0)
			return;
		for(FavBean bean:collectionBeanList){
			list.add(bean.getLesson().getName());
		}
		// Each name is at the same index as its bean, so adapter positions equal
		// collectionBeanList indices.
		adapterArray=new MyAdapter(list);
        setListAdapter(adapterArray);
	}

	@Override
	public void requestFiald(int requestCode, Object result) {
		
	}
	
	private class MyAdapter extends ArrayAdapter<String> {
		
		private List<String> data;
		/**
		 * This is the app's small-image width, used to build each banner URL.
		 */
		int width=0;
        public MyAdapter(List<String> lessonNames) {
            super(getActivity(), getItemLayout(),R.id.text, lessonNames);
            width=KQApplication.getInstance().getSmallImgWidth();
            data=lessonNames;
        }
        
        public List<String> getData() {
			return data;
		}


		@Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The superclass fills R.id.text with the lesson name.
            View v = super.getView(position, convertView, parent);
            ImageView img_load=(ImageView)v.findViewById(R.id.img_load);
            if(collectionBeanList!=null&&collectionBeanList.size()>0){
            	// The banner comes from the bean at the same position, which relies on the adapter
            	// and collectionBeanList staying aligned.
            	ImageLoader.getInstance().displayImage(KQApplication.getInstance().getWindowWidthByUrl(collectionBeanList.get(position).getLesson().getBanner(),width), img_load,
            			KQApplication.getOptions());
            }
            return v;
        }
    }
	
	/**
	 * 动态提交排序
	 */
	private void submitSort() {
		// On success code 101 it shows a toast, returns result 103 and closes the activity.
		// Success code 102 and failure code 103 both show the failure toast.
		RequestUtils.submitCollections(new RequestCallBack() {
			@Override
			public void requestSuccess(int requestCode, Object result) {
				switch (requestCode) {
				case 101:
					KQToast.makeText(getContext(), getString(R.string.updatecollection_success)).show();
					getActivity().setResult(103,null);
					getActivity().finish();
					break;
				case 102:
					KQToast.makeText(getContext(), getString(R.string.actionfiald_str)).show();
					break;
				}
			}
			@Override
			public void requestFiald(int requestCode, Object result) {
				switch (requestCode) {
				case 103:
					KQToast.makeText(getContext(), getString(R.string.actionfiald_str)).show();
					break;
				default:
					break;
				}
			}
		}, collectionBeanList);
	}
}
