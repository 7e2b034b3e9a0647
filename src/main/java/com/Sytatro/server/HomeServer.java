/*
 * Wraps the app's server API calls. The constructor resolves the base address from a string
 * resource and builds one NetUtil with the caller's Handler and Context. Each method packs its
 * arguments into a JSONObject, appends an endpoint path resource to that base, posts the JSON text
 * and returns the raw reply unparsed. Callers get the response string, or an empty string when the
 * post returns null or an exception is caught. An empty result therefore cannot be told apart from
 * a failed call.
 */
package com.Sytatro.server;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.Sytatro.activity.R;
import com.Sytatro.model.Home;
import com.Sytatro.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeServer {
    /**
     * Single NetUtil shared by every request of this instance, built with the Handler passed to
     * the constructor.
     */
    private NetUtil netUtil;
    /**
     * Kept so each method can look up its endpoint path when it is called.
     */
    private Resources resources;
    /**
     * Base address. Each endpoint path is appended by plain string concatenation, so any
     * separating slash has to come from one of the two resources.
     */
    private String url;
    public HomeServer(Context context,Handler handler){
        // Context must be non-null because its resources are read right away; no request is sent
        // until a method is called.
        resources = context.getResources();
        netUtil =  new NetUtil(handler, context);
        // The base is read once here, while endpoint paths are read on every call.
        url = resources.getString(R.string.url_app);
    }

    /*
   *轮播
   */
    public String obtnmar(int platform){
        JSONObject jsonb ;
        try {
            jsonb = new JSONObject();
            // platform goes in as a JSON number, so platform 1 produces the body {"platform":1}.
            jsonb.put("platform", platform);
            String ur = resources.getString(R.string.url_adr);
            String realurl = url+ur;
            // Posts to base plus url_adr; obtainpic and obtainlist send the same one-field body to
            // other endpoints.
            String se = netUtil.post(realurl, jsonb.toString());
            System.out.print("response" + se.toString() + se);
            if (se!= null) {
                return se;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the post gives null or when anything in the try throws, including a JSON
        // put or resource lookup.
        return "";

    }

      /*
    *新增用户地址接口
    *
    */
      public String add_ress(String user_id,String username,String mobile ,String address,String city,String area_name,String skey){
           JSONObject jsonb;
          try{
             jsonb = new JSONObject();
              // Seven string fields go into the body. With org.json, putting a null value removes
              // the key, so a null argument is left out rather than sent as null.
              jsonb.put("user_id",user_id);
              jsonb.put("username",username);
              jsonb.put("mobile",mobile);
              jsonb.put("address",address);
              jsonb.put("city",city);
              jsonb.put("area_name",area_name);
              jsonb.put("skey", skey);
              // Endpoint url_add_ress; edit_ress posts these same fields plus addr_id to url_edit.
              String ur = resources.getString(R.string.url_add_ress);
              String realurl = url+ ur;
              String se = netUtil.post(realurl,jsonb.toString());
              if (se != null){
                    return se;
              }
          }catch(Exception e){
              e.printStackTrace();
          }
        return "";
    }

      /*
    *地址列表接口
   */
        public String obtainmanager(String user_id,String skey){
            JSONObject jsonb;
            try{
                jsonb = new JSONObject();
                // Only user_id and skey are sent, and the reply is returned untouched.
                jsonb.put("user_id",user_id);
                jsonb.put("skey",skey);
                String ur = resources.getString(R.string.url_manager);
                String realurl = url+ur;
                String se = netUtil.post(realurl,jsonb.toString());
                if (se != null){
                    return se;
                }
            }catch (Exception e){
                e.printStackTrace();
            }return "";
        }



    /*
   *修改设置删除
   */
    public String obtain_add(String addr_id,String user_id,int flag,String skey){
        try {
                 JSONObject jsonb = new JSONObject();
                 jsonb.put("addr_id", addr_id);
                 jsonb.put("user_id", user_id);
                 jsonb.put("skey", skey);
            // flag picks the endpoint for the same addr_id, user_id and skey body: 0 posts to
            // url_add_id and 1 posts to url_del.
            String ur = null ;
            if(flag ==0) {
                ur = resources.getString(R.string.url_add_id);
            }else if(flag == 1){
                ur=resources.getString(R.string.url_del);
            }
            String realurl = url+ur;
                String se = netUtil.post(realurl, jsonb.toString());
                // The null reply becomes an empty string inline here, giving the same result the
                // other methods reach through their final return.
                if(se == null){
                    se = "";
                }
                return se;
        }catch(Exception e){
            e.printStackTrace();
        }
         return "";

    }

      /*
    *获取默认接口
    *
    */
      public String get_def_res(String userid){
          JSONObject jsonObject;
          try{
              jsonObject = new JSONObject();
              // The key here is userid without the underscore. get_de and the other methods send
              // user_id, and get_de also adds skey.
              jsonObject.put("userid",userid);
              String ur = resources.getString(R.string.url_def_res);
              String realurl = url+ ur;
              String se = netUtil.post(realurl, jsonObject.toString());
              if (se != null){
                  return se;
              }
          }catch(Exception e){
              e.printStackTrace();
          }
        return "";
    }

        /*
        *服务列表接口
       *
         */
            public String obtain_ser(int status,String user_id,int order_id,String skey){
                JSONObject jsonObject;
                try{
                    jsonObject = new JSONObject();
                    // status and order_id are ints, so they go out as JSON numbers. For example,
                    // status 2 and order_id 0 give "status":2 and "order_id":0 in the body.
                    jsonObject.put("status", status);
                    jsonObject.put("user_id", user_id);
                    jsonObject.put("order_id",order_id);
                    jsonObject.put("skey",skey);
                    // obtain_down posts the identical four fields to this same URL_SERVER
                    // endpoint, so both methods send the same request for equal arguments.
                    String ur= resources.getString(R.string.URL_SERVER);
                    String realurl = url + ur;
                    String  se = netUtil.post(realurl, jsonObject.toString());
                    if (se != null){
                        return se;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return "";
            }

            /*
           *获取筛选服务列表
           *
           */
            public String obtain_down(int status,String user_id,int order_id,String skey){
                 JSONObject jsonObject;
                try{
                    jsonObject = new JSONObject();
                    // Same keys and value types as obtain_ser; only the method name differs.
                    jsonObject.put("status", status);
                    jsonObject.put("user_id", user_id);
                    jsonObject.put("order_id", order_id);
                    jsonObject.put("skey", skey);
                    String ur= resources.getString(R.string.URL_SERVER);
                    String realurl = url + ur;
                    String  se = netUtil.post(realurl, jsonObject.toString());
                    if (se != null){
                        return se;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return "";
            }


        /*
       *订单取消接口
       *
        */
            public String obtain_cancel(int status ,String user_id,String order_id,String skey){
                JSONObject jsonObject ;
                try{
                    jsonObject = new JSONObject();
                    jsonObject.put("status", status);
                    jsonObject.put("user_id", user_id);
                    // order_id is a String here, so it is sent as a JSON string, whereas
                    // obtain_ser and obtain_down send it as a number.
                    jsonObject.put("order_id", order_id);
                    jsonObject.put("skey", skey);
                    // Endpoint URL_ORDER_ID, with status sent as a JSON number alongside the
                    // order.
                    String ur= resources.getString(R.string.URL_ORDER_ID);
                    String realurl = url + ur;
                    String  se = netUtil.post(realurl, jsonObject.toString());
                    if (se != null){
                        return se;
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }

                return "";
            }


                /*
        *订单详情 尾款详情接口
      *
       */
             public String obtain_tl(String user_id,String order_id){
                 JSONObject jsonObject ;
                 try{
                     jsonObject = new JSONObject();
                     // No skey is sent with this request, only user_id and order_id.
                     jsonObject.put("user_id",user_id);
                     jsonObject.put("order_id",order_id);
                     String ur = resources.getString(R.string.URL_TAIL);
                     String realurl =url+ur;
                     String  se = netUtil.post(realurl, jsonObject.toString());
                     if (se != null){
                         return se;
                     }
                 }catch(Exception e){
                     e.printStackTrace();
                 }
                 return  "";
             }

             /*
            *尾款详情的支付接口
            *
            */
             public String obtainpay(String user_id,String pay_type,String amount,String order_id){
                 JSONObject jsonObject;
                 try {
                     jsonObject = new JSONObject();
                     jsonObject.put("user_id",user_id);
                     // pay_type and amount are strings here, so both go out as JSON strings;
                     // obtainpay_msg and obtain_main send pay_type as a number. Like obtain_tl,
                     // this body carries no skey.
                     jsonObject.put("pay_type",pay_type);
                     jsonObject.put("amount",amount);
                     jsonObject.put("order_id",order_id);
                     String ur = resources.getString(R.string.URL_PAY);
                     String realurl = url + ur;
                     String se = netUtil.post(realurl, jsonObject.toString());
                     if (se != null){
                         return se;
                     }
                 }catch(Exception e){
                     e.printStackTrace();
                 }
                 return "";
             }

              /*
            *尾款详情的支付接口
           *
           */
             public String obtainpay_msg(String user_id,String money,int pay_type,String skey){
                   JSONObject jsonObject;
                 try{
                    jsonObject = new JSONObject();
                     jsonObject.put("user_id",user_id);
                     // money is sent as a JSON string and pay_type as a number, together with
                     // user_id and skey, to URL_PAY_MSG.
                     jsonObject.put("money",money);
                     jsonObject.put("pay_type",pay_type);
                     jsonObject.put("skey", skey);
                     String ur = resources.getString(R.string.URL_PAY_MSG);
                     String realurl = url + ur;
                     String se = netUtil.post(realurl,jsonObject.toString());
                     if (se != null){
                         return se;
                     }
                 }catch(Exception e){
                    e.printStackTrace();
                 }
                 return "";
             }

             /*
           *获取分享链接接口
           */
            public String share(String user_id,int platform){
                JSONObject jsonObject;
                try{
                    jsonObject = new JSONObject();
                    // platform goes out as a number and user_id as a string. The reply is returned
                    // raw for the caller to read.
                    jsonObject.put("platform",platform);
                    jsonObject.put("user_id",user_id);
                    String ur = resources.getString(R.string.url_share);
                    String realurl =url+ur;
                    String se = netUtil.post(realurl,jsonObject.toString());
                    if (se != null){
                        return se;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return "";
            }

     /*
         *轮播
         */
    public String obtainpic(int platform) {
        JSONObject jsonObject;
       try{
           jsonObject = new JSONObject();
           jsonObject.put("platform", platform);
           // Same platform-only body as obtnmar, posted to url_home_banner instead of url_adr.
           String ur =  resources.getString(R.string.url_home_banner);
           String realurl =url+ur;
           String sel = netUtil.post(realurl,jsonObject.toString());
           if (sel != null){
               return  sel;
           }

       }catch (Exception e){
           e.printStackTrace();
       }

        return "";
    }

    /*
         *listview
         */
    public String obtainlist(int platform){
        JSONObject jsonObject;
        try{
            jsonObject = new JSONObject();
            jsonObject.put("platform",platform);
            // Endpoint url_listview, with the same platform-only body as the banner calls.
            String ur = resources.getString(R.string.url_listview);
            String realurl = url + ur;
            String sel = netUtil.post(realurl,jsonObject.toString());
            if (sel != null){
                return sel;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

            /*
         *获取城市列表接口
         */
    public String obtaincy(String user_id,int area_id,String skey){
        // Unlike the methods above, the JSONObject is created before the try. Its no-argument
        // construction does not throw, so only the puts, lookup and post are guarded.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("user_id",user_id);
            // area_id is an int and is sent as a JSON number.
            jsonObject.put("area_id",area_id);
            jsonObject.put("skey",skey);
            // obtain_lc sends the same three fields to this same url_city endpoint.
            String ur = resources.getString(R.string.url_city);
            String realurl = url +ur;
            String sel = netUtil.post(realurl,jsonObject.toString());
            if (sel != null){
                return sel;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取城市列表接口
     *
     */
    public String obtain_lc(String user_id, int area_id, String skey) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", user_id);
            jsonObject.put("area_id", area_id);
            jsonObject.put("skey", skey);
            // Same url_city resource as obtaincy, so both methods build the same request for equal
            // arguments.
            String ur = resources.getString(R.string.url_city);
            String realurl = url + ur;
            String sel = netUtil.post(realurl, jsonObject.toString());
            if (sel != null) {
                return sel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 修改信息
     *
     */
    public String edit_ress(String addr_id, String user_id, String username, String mobile, String address, String city, String area_name, String skey) {
        try {
            JSONObject jsonb = new JSONObject();
            // Same body as add_ress plus addr_id. The keys are put in a different order, which
            // does not matter because JSON object members are unordered.
            jsonb.put("addr_id", addr_id);
            jsonb.put("user_id", user_id);
            jsonb.put("username", username);
            jsonb.put("mobile", mobile);
            jsonb.put("address", address);
            jsonb.put("city", city);
            jsonb.put("skey", skey);
            jsonb.put("area_name", area_name);
            String ur = resources.getString(R.string.url_edit);
            String realurl = url + ur;
            String se = netUtil.post(realurl, jsonb.toString());
            if (se != null) {

                return se;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


     /*
     *首页下单接口
    */
    public String gocloth(String user_id,Home home,String mark,String skey){
        try {
            // Order details go in a nested object. The body has user_id and skey at the top level
            // plus a "field" object that repeats user_id and carries the home values.
            JSONObject field = new JSONObject() ;
            field.put("user_id", user_id);
            // home must be non-null; otherwise this dereference throws inside the try and the
            // method returns an empty string. Null fields of home are dropped from field by put.
            field.put("addr_id", home.addr_id);
            field.put("username", home.username);
            field.put("mobile", home.mobile);
            field.put("address", home.address);
            field.put("location", home.location);
            field.put("get_date", home.get_date);
            field.put("get_time", home.get_time);
            field.put("send_time", home.send_time);
            field.put("send_date",home.send_date);
            field.put("send_type", home.send_type);
            // mark comes from the argument, not from home.mark.
            field.put("mark", mark);
            JSONObject jsonb = new JSONObject();
            jsonb.put("user_id",user_id);
            jsonb.put("skey",skey);
            // The nested JSONObject is serialized inside the outer one, so the post carries a
            // single JSON document.
            jsonb.put("field", field);
             String ur =  resources.getString(R.string.url_gocloth);
             String realurl = url + ur;
             String se  = netUtil.post(realurl,jsonb.toString());
            if (se != null){
                 return  se;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /*
    *获取默认接口
    */
    public String get_de(String user_id,String skey){
        JSONObject jsonO ;
        try{
            jsonO = new JSONObject();
            // user_id and skey are posted to the get_default endpoint; get_def_res instead sends
            // only userid to url_def_res.
            jsonO.put("user_id",user_id);
            jsonO.put("skey",skey);
            String ur = resources.getString(R.string.get_default);
            String realurl = url + ur;
            String s = netUtil.post(realurl,jsonO.toString());
            if (s != null){
                return  s;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  "";
    }

    /*
*    剩余余额接口
    */
    public String obtain_remain (String user_id,String skey){
        JSONObject jsonObject;
        try{
            jsonObject = new JSONObject();
            // Same two-field body as get_de, posted to get_remain.
            jsonObject.put("user_id",user_id);
            jsonObject.put("skey",skey);
            String ur = resources.getString(R.string.get_remain);
            String realurl = url + ur;
            String s = netUtil.post(realurl,jsonObject.toString());
            if (s != null){
                return s;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }


    /*
    *    支付成功接口
    */
    public String obtain_main(String user_id,int pay_type,String order_id,String skey){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();

            jsonObject.put("user_id",user_id);
            // pay_type is an int here, so it is sent as a JSON number, with order_id as a string.
            // The endpoint is set_remain.
            jsonObject.put("pay_type",pay_type);
            jsonObject.put("order_id",order_id);
            jsonObject.put("skey",skey);
            String ur = resources.getString(R.string.set_remain);
            String realurl = url + ur;
            String s = netUtil.post(realurl,jsonObject.toString());
            if (s != null){
                return s;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /*
     *    获取已被预约时间接口
     */
    public String obtain_getnumber(String get_date,String skey){
        JSONObject jsonObject;
        try{
             jsonObject = new JSONObject();
             // Only get_date and skey are sent, with no user id.
             jsonObject.put("get_date",get_date);
             jsonObject.put("skey",skey);
             String ur = resources.getString(R.string.get_number);
             String realurl = url + ur;
             String s = netUtil.post(realurl,jsonObject.toString());
             if (s != null){
                 return s;
             }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return "";
    }

}
