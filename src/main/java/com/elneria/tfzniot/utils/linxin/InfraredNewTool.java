/*
 * Builds text commands for an infrared device from a DevInfo record, sends them through the owning
 * BaseActivity and turns the reply string into a UdpBackBean. run picks the command and reply
 * timeout from controlType plus value (learning) or action (control), then hands any reply to
 * run_resultDeal. run_resultDeal checks fixed-position fields of the reply against the same
 * arguments. The static getters slice address, storage and key code out of deviceCode and take the
 * type from deviceRouteIndex; both run and run_resultDeal call them, so request and reply are
 * compared on the same addr. getInstance keeps one shared instance tied to one activity.
 */
package com.elneria.tfzniot.utils.linxin;

import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.UdpBackBean;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.activity.control.UdpServerTool;

/**
 * 描述: 红外的工具
 */
public class InfraredNewTool {


    /**
     * Shared instance, replaced whenever getInstance is called with a different activity, so only
     * the most recently requested activity's tool is cached.
     */
    private static InfraredNewTool instance = null;
    private BaseActivity baseActivity;

    private InfraredNewTool(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Reuse needs the identical activity object (reference comparison); any other activity gets a
     * fresh tool that overwrites the shared one.
     */
    public static InfraredNewTool getInstance(BaseActivity baseActivity) {
        if (instance != null && instance.baseActivity == baseActivity) {
            return instance;
        }
        instance = new InfraredNewTool(baseActivity);
        return instance;
    }

	public static void main(String[] args) throws InterruptedException {
		DevInfo tabledev = new DevInfo();
		tabledev.deviceCode = "000.065.087.032";
		tabledev.deviceRouteIndex = "001";
	}
	

	/**
	 * 构建红外指令，发送并解析回包
	 */
	public UdpBackBean run(DevInfo tabledev,FuncInfo tablefunc,String controlType,String action,String value) {
		String addr = getAddr_byDeviceCode(tabledev);
		String type = getType_byRouteIndex(tabledev);
		String storage = getStorage_byDeviceCode(tabledev);
		String keyCode = getKeycode_byDeviceCode(tabledev);
		
		String sendTemp = null;
		// Default wait for a reply; branches raise it to 15 or 30 seconds for learning and delete
		// commands and drop it to 1 second for send_cmd.
		int timeOutSec = 5;//超时5秒
		
		// Gate learning builds a placeholder instead of a command; it is replaced by null just
		// before sending.
		if("study_infrareGate_2".equals(controlType)){
			timeOutSec = 30;//超时30秒
			sendTemp = "ffffffffffffffffffffff";
		} else if("study_infrare_2".equals(controlType)){
			// In learning mode the sub-command is read from value, while in control mode below it
			// is read from action.
			if("storage".equals(value)){
				// Missing storage and key code fall back to the values given here, so only addr
				// and type must come from the device.
				storage = UdpServerTool.getObjString(storage,"00000000");
				keyCode = UdpServerTool.getObjString(keyCode,"U0101");
				if(addr==null || type==null){
					new UdpBackBean("2010021", "参数有误21");
				} else {
					timeOutSec = 15;//超时15秒
					sendTemp = "DDPA-00-"+addr+"-"+type+"-"+storage+"-"+keyCode+".";
				}
			
			} else if("add_oneKey".equals(value)){
				if(addr==null || type==null || storage==null){
					new UdpBackBean("2010022", "参数有误22");
				} else {
					timeOutSec = 15;//超时15秒
					// The reply to this command is accepted only if it echoes 60000 in the same
					// field (see run_resultDeal).
					sendTemp = "DDSA-00-"+addr+"-"+type+"-"+storage+"-60000.";			
				}
			
			} else if("add_moreKey".equals(value)){
				timeOutSec = 15;//超时15秒
				if(addr==null || type==null || storage==null){
					new UdpBackBean("2010023", "参数有误23");
				} else {
					// add_moreKey sends 60099 instead, and its reply hands back the assigned key
					// code as func_storage_val.
					sendTemp = "DDSA-00-"+addr+"-"+type+"-"+storage+"-60099.";			
				}
			
			} else{
				new UdpBackBean("2010012", "参数有误12");
			}	
		
		} else if("control_infrare_2".equals(controlType)){
			if("del_all".equals(action)){
			    if(addr==null){
					new UdpBackBean("2010024", "参数有误24");
				} else {
					timeOutSec = 15;//超时15秒
					// Type 000 and storage FFFFFFFF are fixed, so only addr is needed.
					sendTemp = "DDDA-00-"+addr+"-000"+"-FFFFFFFF-99980.";				
				}
			
			} else if("send_cmd".equals(action)){
			    if(value==null || addr==null){
					new UdpBackBean("2010025", "参数有误25");
				} else {
					timeOutSec = 1;//超时1秒
					if("001".equals(type)){
						sendTemp = "DDCB-00-"+addr+"-"+type+"-"+storage+"-"+keyCode+"-"+value+".";
						
					} else if("002".equals(type)){
						sendTemp = "DDCA-00-"+addr+"-"+type+"-"+storage+"-"+keyCode+"-"+value+".";
					
					} else {
						// For any other type the key field comes from the function's
						// funcStorageVal rather than from deviceCode, so tablefunc must carry it.
						if(tablefunc == null || !UdpServerTool.isNotNull(tablefunc.funcStorageVal)){
							new UdpBackBean("2010026", "参数有误26，控制类型有误，或func为空");
						} else {
							value = UdpServerTool.getObjString(value,"ZZ");
							sendTemp = "DDCA-00-"+addr+"-"+type+"-"+storage+"-"+tablefunc.funcStorageVal+"-"+value+".";
						}
					}
				}
			
			} else if("del_button".equals(action)){
			    if(addr==null || type==null || storage==null || tablefunc == null || !UdpServerTool.isNotNull(tablefunc.funcStorageVal)){
					new UdpBackBean("2010026", "参数有误26");
				} else {
					sendTemp = "DDDA-00-"+addr+"-"+type+"-"+storage+"-"+tablefunc.funcStorageVal+".";
				}
				
			} else if("del_device".equals(action)){
			    if(addr==null || type==null || storage==null){
					new UdpBackBean("2010027", "参数有误27");
				} else {
					timeOutSec = 15;//超时15秒
					sendTemp = "DDDA-00-"+addr+"-"+type+"-"+storage+"-99980.";				
				}
				
			} else if("del_type".equals(action)){
			    if(addr==null || value==null){
					new UdpBackBean("2010027", "参数有误27");
				} else {
					timeOutSec = 15;//超时15秒
					// Here value fills the type field and storage is fixed to FFFFFFFF.
					sendTemp = "DDDA-00-"+addr+"-"+value+"-FFFFFFFF-99980.";				
				}
				
			} else if("set_default".equals(action)){
			    if(addr==null || type==null || storage==null){
					new UdpBackBean("2010028", "参数有误28");
				} else {
					timeOutSec = 5;//超时5秒
					// A missing key code is sent as 00000.
					if(keyCode == null){
						keyCode = "00000";
					}
					sendTemp = "DDFA-00-"+addr+"-"+type+"-"+storage+"-"+keyCode+".";				
				}
				
			} else if("qry_default".equals(action)){
			    if(value == null){
					new UdpBackBean("2010029", "参数有误29");
				} else {
					sendTemp = "DDQA-00-"+addr+"-"+value+".";				
				}
				
			} else if("qry_config".equals(action)){
			    // Every field plus a value of at least two characters is required; otherwise
			    // sendTemp stays null.
			    if(addr!=null && type!=null && storage!=null && value!=null && value.length()>=2){
					sendTemp = "DDJA-00-"+addr+"-"+type+"-"+storage+"-"+value+".";
				}
				
			} else{
				new UdpBackBean("2010013", "参数有误13");
			}	
		
		} else {
			new UdpBackBean("2010011", "参数有误11");
		}
		
		UdpBackBean udpBackBean = null;
		// Whenever no command was built, whichever branch ran above, the result is code 2010013.
		if(sendTemp == null){
			udpBackBean = new UdpBackBean("2010013", "参数有误13");
		} else {
			if("ffffffffffffffffffffff".equals(sendTemp)){
				sendTemp =  null;
			}
			System.out.println("发送红外指令：" + sendTemp);
			String result = null;
			// Blocks for up to timeOutSec seconds; the fixed hex string and the "82**" pattern are
			// passed unchanged on every call, and a null return is reported below as 2010014.
			result = baseActivity.send_str_ByDmKey_andBack_jiemi("0403ffffffff2766000801",sendTemp,"82**",timeOutSec);

			if(result != null){
				// The original arguments are passed on so the reply layout is chosen by the same
				// controlType, action and value that built the command.
				udpBackBean = run_resultDeal(tabledev,tablefunc,controlType,action,value,result);
			} else {
				udpBackBean = new UdpBackBean("2010014", "无回包14");
			}
		}
		
		return udpBackBean;
	}
	
	/**
	 * 解析结果
	 */
	public UdpBackBean run_resultDeal(DevInfo tabledev,FuncInfo tablefunc,String controlType,String action,String value,String result) {
		// addr is recomputed from tabledev so the address echoed in the reply can be compared with
		// the request.
		String addr = getAddr_byDeviceCode(tabledev);
		getType_byRouteIndex(tabledev);
		getStorage_byDeviceCode(tabledev);
		getKeycode_byDeviceCode(tabledev);
		
		UdpBackBean udpBackBean = new UdpBackBean();
		boolean success = false;
		
		//0.验证格式
		String mingStr = result;
		System.out.println("解密明文：" + mingStr);
		// Gate learning replies are not matched by address: they must start with DDUP and hold at
		// least 35 characters, and the 15 characters at 5..19 and the 10 at 25..34 are returned.
		if("study_infrareGate_2".equals(controlType)){
			if(mingStr.startsWith("DDUP") && mingStr.length() >= 35){
				String device_code = mingStr.substring(5,20);
				udpBackBean.resultMap.put("device_code",device_code);
				udpBackBean.resultMap.put("device_description",mingStr.substring(25,35));
				success = true;
			}
			
		} else{
			// Other replies are laid out as "DDxx-11-addr-type-storage-key-...": addr at 8..22,
			// type 24..26, storage 28..35, key 37..41, further data from 43. A reply carrying
			// another address fails.
			String device_code_back = getAddr_byDeviceCode_back(mingStr);
			if(device_code_back != null && device_code_back.equals(addr)){
				
				if("study_infrare_2".equals(controlType)){
					if("storage".equals(value)){
						if(mingStr.length()>=42 && mingStr.substring(0,7).equals("DDMP-11")){
							String addr_back = mingStr.substring(8,23);
							String storage_back = mingStr.substring(28,36);
							udpBackBean.resultMap.put("device_code",addr_back + "-" + storage_back);
							success = true;
						}
						
					} else if("add_oneKey".equals(value)){
						if(mingStr.length()>=48 && mingStr.substring(0,7).equals("DDMS-11")){
							String addr_back = mingStr.substring(8,23);
							mingStr.substring(24,27);
							String storage_back = mingStr.substring(28,36);
							String key_type_back = mingStr.substring(37,42);
							String key_code_back = mingStr.substring(43,48);
							if("60000".equals(key_type_back)){//命令编码，添加单个按键
								if(UdpServerTool.getObjInt(key_code_back,99999)<99990){//添加成功的时候，通道<99990
									udpBackBean.resultMap.put("device_code",
											addr_back + "-" + storage_back +"-" + key_code_back);
									success = true;
								}
							}
						}
						
					} else if("add_moreKey".equals(value)){
						// Unlike add_oneKey, no DDMS-11 prefix is tested here; only the length,
						// the 60099 echo and the returned key code decide success.
						if(mingStr.length()>=48 && "add_moreKey".equals(value)){
							mingStr.substring(8,23);
							mingStr.substring(28,36);
							String key_type_back = mingStr.substring(37,42);
							String key_code_back = mingStr.substring(43,48);
							if("60099".equals(key_type_back)){
								if(UdpServerTool.getObjInt(key_code_back,99999)<99990){//添加成功的时候，通道<99990
									udpBackBean.resultMap.put("func_storage_val",key_code_back);
									success = true;
								}
							}
						}
					}
					
				} else if("control_infrare_2".equals(controlType)){
					if("del_all".equals(action)){
						if(mingStr.length()>=42 && mingStr.substring(0,7).equals("DDMD-11")){
							udpBackBean.resultMap.put("device_code",mingStr.substring(8,23));
							success = true;
						}
						
					} else if("send_cmd".equals(action)){
						// DDMB replies are tested first and give a 10-character state at 46..55;
						// DDMA replies give a 2-character state at 43..44.
						if(mingStr.length()>=56 && mingStr.substring(0,7).equals("DDMB-11")){
							udpBackBean.resultMap.put("state",mingStr.substring(46,56));
							success = true;
						} else if(mingStr.length()>=45 && mingStr.substring(0,7).equals("DDMA-11")){
							udpBackBean.resultMap.put("state",mingStr.substring(43,45));
							success = true;
						}
						
					} else if("del_button".equals(action)){
						if(mingStr.length()>=42 && mingStr.substring(0,7).equals("DDMD-11")){
							udpBackBean.resultMap.put("func_storage_val",mingStr.substring(37,42));
							success = true;
						}
						
					} else if("del_device".equals(action)){
						if(mingStr.length()>=42 && mingStr.substring(0,7).equals("DDMD-11")){
							udpBackBean.resultMap.put("device_code",mingStr.substring(8,23)+"-"+mingStr.substring(28,36));
							udpBackBean.resultMap.put("device_route_index",mingStr.substring(37,42));
							success = true;
						}
						
					} else if("del_type".equals(action)){
						if(mingStr.length()>=27 && mingStr.substring(0,7).equals("DDMD-11")){
							udpBackBean.resultMap.put("device_route_index",mingStr.substring(24,27));
							success = true;
						}
						
					} else if("set_default".equals(action)){
						if(mingStr.length()>=42 && mingStr.substring(0,7).equals("DDMF-11")){
							// For types 001 and 002, device_code gets storage and key together
							// (28..41, e.g. "000BADE1-U5347"); for other types addr-storage is
							// stored under device_route_index instead.
							if(mingStr.substring(24,27).equals("001") ||
									mingStr.substring(24,27).equals("002")){
								udpBackBean.resultMap.put("device_code",mingStr.substring(8,23)+"-"+mingStr.substring(28,42));
							} else {
								udpBackBean.resultMap.put("device_route_index",mingStr.substring(8,23)+"-"+mingStr.substring(28,36));
							}
							success = true;
						}
						
					} else if("qry_default".equals(action)){
						if(mingStr.length()>=57 && mingStr.substring(0,7).equals("DDMQ-11")){
							// value_key is addr plus type (8..26), value_index is the single
							// character at 28, value runs from 30 to 56.
							udpBackBean.resultMap.put("value_key",mingStr.substring(8,27));
							udpBackBean.resultMap.put("value_index",mingStr.substring(28,29));
							udpBackBean.resultMap.put("value",mingStr.substring(30,57));
							success = true;
						}
						
					} else if("qry_config".equals(action)){
						if(mingStr.length()>=47 && mingStr.substring(0,7).equals("DDMJ-11")){
							udpBackBean.resultMap.put("value",mingStr.substring(37,47));
							success = true;
						}
						
					}
				}
			}
		}
		
		
		// On failure the raw reply is kept under mingStr so the caller can inspect it.
		if(success){
			udpBackBean.resultCode= "1010001";
			udpBackBean.resultMess= "成功";
		} else {
			udpBackBean.resultCode= "2010015";
			udpBackBean.resultMess= "失败";
			udpBackBean.resultMap.put("mingStr",mingStr);
		}
		
		return udpBackBean;
	}

	/**
	 * 构建 addr = 111.222.333.044
	 */
	public static String getAddr_byDeviceCode(DevInfo tabledev) {
		if(tabledev != null && tabledev.deviceCode != null && tabledev.deviceCode.length()>=15) return tabledev.deviceCode.substring(0,15);
		else return null;
	}

	/**
	 * 构建 storage
	 */
	public static String getStorage_byDeviceCode(DevInfo tabledev) {
		// Skips the separator at 15 and takes the next 8 characters; null unless deviceCode has at
		// least 24.
		if(tabledev != null && tabledev.deviceCode != null && tabledev.deviceCode.length()>=24) return tabledev.deviceCode.substring(16,24);
		else return null;
	}
	
	/**
	 * 构建 keyCode = 11022
	 */
	public static String getKeycode_byDeviceCode(DevInfo tabledev) {
		// Takes characters 25..29 after the second separator, so a deviceCode holding only addr
		// and storage gives null.
		if(tabledev != null && tabledev.deviceCode != null && tabledev.deviceCode.length()>=30) return tabledev.deviceCode.substring(25,30);
		else return null;
	}
	
	/**
	 * 构建 type = 001
	 */
	public static String getType_byRouteIndex(DevInfo tabledev) {
		// Accepted only when exactly three characters long, like 001 or 002; anything else yields
		// null.
		if(tabledev != null && tabledev.deviceRouteIndex != null && tabledev.deviceRouteIndex.length() == 3) return tabledev.deviceRouteIndex;
		else return null;
	}
	
	/**
	 * 构建 addr = DDCA-00-111.222.333.044-001-000BADE1-U5347
	 */
	public static String getAddr_byDeviceCode_back(String mingStr) {
		// Skips the 8-character "DDxx-yy-" header and returns the next 15 characters, the address
		// in replies laid out as in the example above.
		if(mingStr != null && mingStr.length()>=23) return mingStr.substring(8,23);
		else return null;
	}
}
