% Three tasks run on two machines. ASP picks a machine for each task;
% the CSP places the tasks in time on a clock from 0 to 10.
task(1..3). machine(a;b).
dur(1,3). dur(2,4). dur(3,2).
1 { on(T,M) : machine(M) } 1 :- task(T).
:- on(1,M), on(2,M).                           % tasks 1 and 2 need different machines

cspvar(start(M,T),0,10) :- on(T,M).
cspvar(end(M,T),0,10) :- on(T,M).
cspvar(len(T),D,D) :- dur(T,D).
csparith(start(M,T),plus,len(T),eq,end(M,T)) :- on(T,M).
cspconstr(end(M,T1),lteq,start(M,T2)) :- on(T1,M), on(T2,M), T1 < T2.   % one task at a time
cspconstr(start(M,3),gteq,2) :- on(3,M).       % task 3 is ready at 2
cspvar(makespan,0,10).
cspglobal(max,end(all,all),makespan).
